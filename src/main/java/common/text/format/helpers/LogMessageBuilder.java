package common.text.format.helpers;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    public static StringBuilder start(String start) {
        return new StringBuilder(start);
    }
}
