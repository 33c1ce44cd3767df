package app.telemetry.touch;

/**
 * Hidden string tables (root file paths, root packages, binary folders, mount labels);
 * they hold nothing.
 */
public class StringTable {
    public static final String[] keys = {};
    public static final String[] entries = {};
    public static final String[] names = {};
    public static final String[] labels = {};
}
