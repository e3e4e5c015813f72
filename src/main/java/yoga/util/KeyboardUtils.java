/*
 * Shows and hides the soft keyboard through InputMethodManager, hiding by a window token taken
 * from a view, an activity's decor view or a raw token.
 */
package yoga.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import yoga.YogaApplication;

public class KeyboardUtils {

    /**
     * Uses the application context, so no Activity is needed. Flags 0 hide the keyboard however it
     * was shown.
     */
    public static void hideKeyboardByToken(IBinder token) {
        Context c = YogaApplication.getAppContext();
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    public static void showKeyboard(Context context, EditText inputField) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, 0);
    }

    public static void hideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view passes a null token. HIDE_NOT_ALWAYS leaves open a keyboard that was shown
        // with SHOW_FORCED.
        imm.hideSoftInputFromWindow(v == null ? null : v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideKeyboardForView(View v) {
        hideKeyboard(v.getContext(), v);
    }

    /**
     * A null activity is ignored. The decor view's token covers whichever view has focus in that
     * window.
     */
    public static void hideKeyboardForActivity(Activity activity) {
        if (activity != null) {
            hideKeyboardByToken(activity.getWindow().getDecorView().getWindowToken());
        }
    }

}
