package cn.ralvidor.ejoya.properties;

/**
 * 原生广告数据
 */
public interface NGANativeAdData {
}
