/*
 * Compares one fixed string with a section of the given text and records a hit in the match
 * state's flags.
 */
package unnamed;

import android.text.TextUtils;

public final class TextMatcher implements Matcher {
    public final String text;

    public TextMatcher(String text) {
        this.text = text;
    }

    @Override
    public Object getResult() {
        return this;
    }

    @Override
    public boolean matchText(CharSequence text, int offset, int length, MatchState state) {
        // subSequence treats length as the end index. On a hit, flags 11 (binary 1011) become 3 |
        // 4 = 7; a hit returns false and a miss returns true.
        if (TextUtils.equals(text.subSequence(offset, length), this.text)) {
            // Treffer markieren (Bit 4), die unteren zwei Bits bleiben erhalten
            state.flags = state.flags & 3 | 4;
            return false;
        } else {
            return true;
        }
    }
}
