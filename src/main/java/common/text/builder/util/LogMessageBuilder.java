package common.text.builder.util;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    /** A builder holding first followed by second. */
    public static StringBuilder startWithPair(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder startWith(String start) {
        return new StringBuilder(start);
    }
}
