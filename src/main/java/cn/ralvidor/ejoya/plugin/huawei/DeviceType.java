/*
 * Groups integer codes for phone, tablet and box device types.
 */
package cn.ralvidor.ejoya.plugin.huawei;

public interface DeviceType {
    int PHONE = 4;
    int TABLET = 5;
    int BOX = 7;
}
