package unnamed;

public interface Matcher {
    Object getResult();

    /** False ends the search. */
    boolean matchText(CharSequence text, int offset, int length, MatchState state);
}
