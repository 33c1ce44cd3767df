package cn.ralvidor.ejoya.properties;

/**
 * 开屏广告控制类
 */
public interface NGAWelcomeController extends NGAdController {
}
