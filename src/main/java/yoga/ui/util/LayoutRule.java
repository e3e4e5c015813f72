/*
 * An immutable pair of a RelativeLayout rule verb and its anchor id, passed in groups to
 * LayoutUtils, which applies each one with addRule.
 */
package yoga.ui.util;

public class LayoutRule {
    public final int verb;
    public final int anchor;

    public LayoutRule(int verb, int anchor) {
        this.verb = verb;
        this.anchor = anchor;
    }
}
