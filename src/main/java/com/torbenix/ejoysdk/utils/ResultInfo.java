package com.torbenix.ejoysdk.utils;

/**
 * Outcome of an operation: succ, an error code (0 on success) and a message.
 */
public class ResultInfo {
    public boolean succ;
    public int code;
    public String msg;

    public ResultInfo(boolean succ, int code, String msg) {
        this.succ = succ;
        this.code = code;
        this.msg = msg;
    }
}
