package cn.ralvidor.ejoya.properties;

/**
 * 横幅广告控制类
 */
public interface NGABannerController extends NGAdController {
}
