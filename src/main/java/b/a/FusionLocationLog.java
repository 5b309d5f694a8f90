/*
 * Static wrappers over one slf4j logger named FusionLocation; the class cannot be instantiated.
 */
package b.a;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug logger of the fusion location service.
 */
public final class FusionLocationLog {
    public static final Logger log = LoggerFactory.getLogger("FusionLocation");

    private FusionLocationLog() {
    }

    public static void debug(String message) {
        log.debug(message);
    }

    public static void error(Throwable throwable, String message) {
        // slf4j takes the message first and the throwable last, the reverse of this method's
        // order.
        log.error(message, throwable);
    }
}
