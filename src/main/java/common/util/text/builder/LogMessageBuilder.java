package common.util.text.builder;

/**
 * Builds log and display message strings from their parts.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    public static StringBuilder begin(String start) {
        return new StringBuilder(start);
    }

    /** Appends value, then closing, then next to builder. */
    public static StringBuilder appendParts(StringBuilder builder, String value, char closing, String next) {
        return builder.append(value).append(closing).append(next);
    }

    public static StringBuilder withMessage(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder start(String start) {
        return new StringBuilder(start);
    }

    /** A builder holding first followed by separator. */
    public static StringBuilder newBuilder(String first, String separator) {
        return new StringBuilder(first).append(separator);
    }
}
