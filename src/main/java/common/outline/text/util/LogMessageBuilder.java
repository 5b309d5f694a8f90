package common.outline.text.util;

import org.slf4j.Logger;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    /** Logs message followed by value at error level. */
    public static void logConcat(String message, String value, Logger log) {
        log.error(message + value);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }
}
