package app.common;

/**
 * Switches of the collector.
 */
public class Flags {
    /** Encode the WUA info with gsdb before Base64. */
    public static boolean gsdbEnabled = true;
}
