package app.net;

/**
 * Stands for the text the code hides from a reader: nothing is decoded,
 * the argument is handed back as it stands.
 */
public class StringDecoder {

    public static String decode(String s) {
        return s;
    }
}
