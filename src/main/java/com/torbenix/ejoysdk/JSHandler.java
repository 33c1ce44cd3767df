package com.torbenix.ejoysdk;

/**
 * Takes the Lua adapter's output on to JavaScript; given by a caller through LuaCall.setHandler.
 */
public interface JSHandler {
    void sendToJS(String message);
}
