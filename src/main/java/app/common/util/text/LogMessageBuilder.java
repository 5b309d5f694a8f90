package app.common.util.text;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    public static StringBuilder begin(String start) {
        return new StringBuilder(start);
    }
}
