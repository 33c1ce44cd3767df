/*
 * The kinds of ad event that AdStat writes, each with a code and a message.
 */
package cn.ralvidor.ejoya.plugin.adevent;

public enum AdEventType {
    AdLoadFail,
    AdShow,
    AdPlaySuccess,
    AdPlayComplete,
    AdClose,
    AdError
}
