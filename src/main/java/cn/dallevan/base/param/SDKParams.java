package cn.dallevan.base.param;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values passed between the game, the base SDK and the channel, in the order they were put.
 */
public class SDKParams {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public SDKParams() {
    }

    public SDKParams(String key, Object value) {
        put(key, value);
    }

    public SDKParams put(String key, Object value) {
        mValues.put(key, value);
        return this;
    }

    /**
     * The value of key, or def when it is missing or null. A number is handed back as def's
     * number type, so a Double 6.5 read with the default 0 gives the Integer 6.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Object value = mValues.get(key);
        if (value == null) {
            return def;
        }
        if (value instanceof Number && def instanceof Number && !def.getClass().isInstance(value)) {
            Number n = (Number) value;
            if (def instanceof Integer) {
                value = n.intValue();
            } else if (def instanceof Long) {
                value = n.longValue();
            } else if (def instanceof Float) {
                value = n.floatValue();
            } else if (def instanceof Double) {
                value = n.doubleValue();
            }
        }
        return (T) value;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        return mValues.entrySet().iterator();
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
