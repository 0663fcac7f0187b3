/*
 * A mutable flag word passed to Matcher.matchText so that a match can write bits back to the
 * caller.
 */
package unnamed;

public final class MatchState {
    public int flags;
}
