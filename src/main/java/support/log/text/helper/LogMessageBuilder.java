package support.log.text.helper;

import org.slf4j.Logger;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    /** Logs message followed by value at debug level. */
    public static void logMessage(String message, String value, Logger log) {
        log.debug(message + value);
    }

    /** Appends first and second to builder and returns the whole text. */
    public static String buildString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder logMessageBuilder(String start) {
        return new StringBuilder(start);
    }
}
