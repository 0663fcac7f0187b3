/*
 * Static text helpers over CharSequence and String: substring search with optional case folding,
 * splitting on any of several delimiter characters, whitespace trimming, truncation,
 * trailing-character removal and prefix removal. The helpers that need String methods convert
 * their input with toString first, so they accept any CharSequence.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the agent and the notification plugin.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        String haystack = text.toString();
        String needle = part.toString();
        if (!ignoreCase) {
            return haystack.contains(needle);
        }
        // Each start index where the needle still fits is tried; an empty needle matches at index
        // 0, while a needle longer than the text matches nowhere.
        for (int i = 0; i + needle.length() <= haystack.length(); i++) {
            if (haystack.regionMatches(true, i, needle, 0, needle.length())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlank(CharSequence text) {
        return text.toString().isBlank();
    }

    /** Splits at each of the delimiters; the result always has at least one part. */
    public static List<String> split(CharSequence text, char[] delimiters) {
        List<String> parts = new ArrayList<>();
        String delimiterSet = new String(delimiters);
        int start = 0;
        // Each delimiter closes one part, so "a,,b" split on ',' gives "a", "" and "b"; a trailing
        // delimiter adds a final empty part.
        for (int i = 0; i < text.length(); i++) {
            if (delimiterSet.indexOf(text.charAt(i)) >= 0) {
                parts.add(text.subSequence(start, i).toString());
                start = i + 1;
            }
        }
        // The text after the last delimiter is always added, so empty text yields a single ""
        // part.
        parts.add(text.subSequence(start, text.length()).toString());
        return parts;
    }

    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }

    public static String truncate(int maxLength, String text) {
        // Keeps the first maxLength characters, so "abcdef" with 3 gives "abc"; shorter text comes
        // back unchanged.
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public static String trimEnd(String text, char ch) {
        int end = text.length();
        // Only trailing copies of ch are removed: "x//" with '/' gives "x", and a string made only
        // of '/' gives "".
        while (end > 0 && text.charAt(end - 1) == ch) {
            end--;
        }
        return text.substring(0, end);
    }

    public static String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
