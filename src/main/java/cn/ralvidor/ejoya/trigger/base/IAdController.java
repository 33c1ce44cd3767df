package cn.ralvidor.ejoya.trigger.base;

/**
 * A triggered ad, started by its caller with its config.
 */
public interface IAdController<T extends TriggerAdConfig> {

    void start(T adConfig);
}
