package app.counter;

/**
 * Whether collecting is allowed; suppressed stops every refresh.
 */
public class CollectorHelper {
    public static volatile boolean suppressed = false;

    public static boolean isEnabled() {
        return !suppressed;
    }
}
