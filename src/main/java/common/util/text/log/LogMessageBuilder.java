package common.util.text.log;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
