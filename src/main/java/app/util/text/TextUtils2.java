/*
 * defaultIfEmpty returns def for both null and "". Otherwise it returns s unchanged.
 */
package app.util.text;

/**
 * Null-safe text helpers.
 */
public class TextUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String defaultIfEmpty(String s, String def) {
        return isEmpty(s) ? def : s;
    }
}
