/*
 * Holds one answer's code, message and data object. parse builds it from a 200 body; the package
 * constructor holds HTTP or exception failures with an empty data object.
 */
package cn.dallevan.ftimpl.protocol.expansion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The game server's answer to a service request: {"code":N,"msg":"...","data":{...}}, code 0 on
 * success. A transport failure answers -1 or the HTTP status.
 */
public class FTResponseEX {
    private final int mCode;
    private final String mMsg;
    private final JsonObject mData;

    FTResponseEX(int code, String msg, JsonObject data) {
        mCode = code;
        mMsg = msg;
        mData = data;
    }

    static FTResponseEX parse(String text) {
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        JsonElement data = o.get("data");
        // code is required: a body that is not a JSON object, or one with no code, throws. A
        // missing msg becomes "", and a missing or non-object data becomes an empty object.
        return new FTResponseEX(o.get("code").getAsInt(), o.has("msg") ? o.get("msg").getAsString() : "",
                data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
    }

    public int stateCode() {
        return mCode;
    }

    /**
     * For example, code 3 with msg "bad" gives "code:3, msg:bad".
     */
    public String composeMsg() {
        return "code:" + mCode + ", msg:" + mMsg;
    }

    public JsonObject getDataJson() {
        return mData;
    }
}
