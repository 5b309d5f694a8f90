package common.util.text.support;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    public static StringBuilder of(String start) {
        return new StringBuilder(start);
    }
}
