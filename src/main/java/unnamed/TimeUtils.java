package unnamed;

import java.time.Instant;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** ISO-8601 in UTC; null for 0, a time that never happened. */
    public static String format(long epochMillis) {
        return epochMillis == 0L ? null : Instant.ofEpochMilli(epochMillis).toString();
    }
}
