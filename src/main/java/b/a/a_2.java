package b.a;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug logger of the fusion location service.
 */
public final class a_2 {
    public static final Logger log = LoggerFactory.getLogger("FusionLocation");

    private a_2() {
    }

    public static void a(String message) {
        log.debug(message);
    }

    public static void a(Throwable throwable, String message) {
        log.error(message, throwable);
    }
}
