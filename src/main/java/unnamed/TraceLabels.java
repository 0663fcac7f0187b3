package unnamed;

public final class TraceLabels {
    private TraceLabels() {
    }

    /** A trace section name; Android allows at most 127 characters. */
    public static String label(String text) {
        return StringUtils.truncate(127, text);
    }
}
