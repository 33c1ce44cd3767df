package cn.ralvidor.ejoya.base.properties;

import java.util.Map;

/**
 * Controller shown with a map of parameters.
 */
public interface GeneralController {

    void showAd(Map<String, String> map);
}
