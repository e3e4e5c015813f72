/*
 * Callback with no arguments, run when some operation has completed.
 */
package yoga.ui.callback;

public interface CompletionListener {
    public void onComplete();
}
