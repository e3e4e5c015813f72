/*
 * Wires a group of text fields so the keyboard's action keys move focus between them or submit the
 * form. The constructor puts one editor-action listener on each view. Next moves focus to the
 * following view in argument order and wraps to the first. Previous moves back and wraps to the
 * last. Go, Done, Send and Search call the submit listener, which is read at each key press so it
 * can be set after construction, and then hide the keyboard.
 */
package yoga.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class FocusNavigator {

    private KeyboardSubmitListener submitListener;

    private List<TextView> views;

    public FocusNavigator(TextView... views) {
        // The list keeps the argument order, and that order alone decides where Next and Previous
        // go.
        this.views = Arrays.asList(views);
        for (TextView view : views) {
            view.setHasTransientState(false);

            view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consumed = false;

                    switch (actionId) {
                        case EditorInfo.IME_ACTION_GO:
                        case EditorInfo.IME_ACTION_DONE:
                        case EditorInfo.IME_ACTION_SEND:
                        case EditorInfo.IME_ACTION_SEARCH:
                            if (submitListener != null) {
                                submitListener.onKeyboardActionSubmit(v, actionId, event);
                            }
                            KeyboardUtils.hideKeyboardForView(v);
                            consumed = true;
                            break;

                        case EditorInfo.IME_ACTION_NEXT:
                            // The listener is only installed on views in the list, so indexOf
                            // finds v. With three views, Next on the third gives index 3, which is
                            // not below size 3, so focus goes to view 0.
                            int index = FocusNavigator.this.views.indexOf(v) + 1;
                            ((TextView) FocusNavigator.this.views.get((index < FocusNavigator.this.views.size()) ? index : 0)).requestFocus();
                            consumed = true;
                            break;

                        case EditorInfo.IME_ACTION_PREVIOUS:
                            // Previous on the first view gives -1, which wraps to the last view,
                            // size minus one.
                            index = FocusNavigator.this.views.indexOf(v) - 1;
                            ((TextView) FocusNavigator.this.views.get((index < 0) ? (FocusNavigator.this.views.size() - 1) : index)).requestFocus();
                            consumed = true;
                            break;
                    }

                    // Other action ids return false, so the framework still handles them itself.
                    return consumed;
                }
            });
        }
    }

    public interface KeyboardSubmitListener {
        void onKeyboardActionSubmit(TextView v, int actionId, KeyEvent event);
    }

    public void setSubmitListener(KeyboardSubmitListener submitListener) {
        this.submitListener = submitListener;
    }
}
