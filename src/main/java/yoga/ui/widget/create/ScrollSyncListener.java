/*
 * Lets a list report the position it snapped to and each dragged dx.
 */
package yoga.ui.widget.create;

import android.view.View;

public interface ScrollSyncListener
{
    void scrollToPosition(View view, int position);
    void scrollBy(View view, int dx);
}
