/*
 * A progress bar that is always indeterminate and draws the app's custom drawable; both
 * constructors set it up the same way.
 */
package yoga.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.marqode.yogaplus.R;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
        initIndeterminateDrawable(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIndeterminateDrawable(context);
    }

    /**
     * Runs after super, so it replaces any indeterminate drawable set from XML attributes.
     */
    private void initIndeterminateDrawable(Context context) {
        setIndeterminate(true);
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.ic_custom_progress_bar));
    }
}
