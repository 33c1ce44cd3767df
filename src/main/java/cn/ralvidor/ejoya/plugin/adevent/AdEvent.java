package cn.ralvidor.ejoya.plugin.adevent;

/**
 * One ad event for the stats, with its code and message.
 */
public class AdEvent {
    public final AdEventType type;
    public final int code;
    public final String msg;

    public AdEvent(AdEventType type, int code, String msg) {
        this.type = type;
        this.code = code;
        this.msg = msg;
    }
}
