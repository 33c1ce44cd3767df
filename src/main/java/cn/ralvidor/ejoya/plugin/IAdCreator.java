package cn.ralvidor.ejoya.plugin;

import cn.ralvidor.ejoya.properties.NGAProperties;

/**
 * Creates and loads one ad for the given properties.
 */
public interface IAdCreator<T extends NGAProperties> {

    void generate(T properties);
}
