package cn.ralvidor.ejoya.trigger;

/**
 * What triggers an ad: POP is a timer-driven pop-up.
 */
public enum TriggerType {
    POP
}
