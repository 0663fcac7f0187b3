package unnamed;

public final class TraceLabels {
    private TraceLabels() {
    }

    /** A trace section name; Android allows at most 127 characters. */
    public static String label(String text) {
        return text.length() > 127 ? text.substring(0, 127) : text;
    }
}
