package shared.strings.log.format;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    /** message followed by value, e.g. "position:" and 3 give "position:3". */
    public static String format(String message, int value) {
        return message + value;
    }
}
