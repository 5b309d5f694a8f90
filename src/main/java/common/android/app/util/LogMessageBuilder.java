package common.android.app.util;

import org.slf4j.Logger;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    /** Logs message followed by value at error level. */
    public static void logMessage(String message, String value, Logger log) {
        log.error(message + value);
    }
}
