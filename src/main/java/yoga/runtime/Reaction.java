/*
 * Pairs a like or dislike with the id of the track it was given to; both fields are fixed at
 * construction.
 */
package yoga.runtime;

// immutable value object
public class Reaction {
    public final ReactionType type;
    public final long trackId;

    public Reaction(ReactionType type, long trackId) {
        this.type = type;
        this.trackId = trackId;
    }
}
