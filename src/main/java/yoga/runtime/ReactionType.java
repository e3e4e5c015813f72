/*
 * The two kinds of reaction a Reaction can carry for a track.
 */
package yoga.runtime;

// immutable value object
public enum ReactionType {
    LIKE,
    DISLIKE
}
