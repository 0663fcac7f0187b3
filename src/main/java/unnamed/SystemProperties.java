/*
 * Reads an Android system property by reflection and falls back to an empty string on any failure.
 */
package unnamed;

public final class SystemProperties {
    private SystemProperties() {
    }

    /** An Android system property, "" when unset or unreadable. */
    public static String get(String key) {
        try {
            // The hidden SystemProperties class is reached by reflection; off Android,
            // Class.forName throws and the catch returns "".
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
