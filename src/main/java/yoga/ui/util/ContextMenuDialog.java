/*
 * A dialog with no title that shows context menu entries. The constructor inflates the layout and
 * finds its container, and showItems sorts the given items and adds them to that container before
 * showing the dialog.
 */
package yoga.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.marqode.yogaplus.R;

import java.util.Collections;
import java.util.List;

public class ContextMenuDialog extends Dialog {

    LinearLayout rootContainer;

    public ContextMenuDialog(Context context) {
        super(context);
        setupDialog();
    }

    private void setupDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_context_dialog);
        rootContainer = findViewById(R.id.root_container);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is the screen width minus 20dp; for example, 1080px at density 3 gives 1080 -
        // 60 = 1020px.
        int width = ScreenSize.getInstance().width - DisplayUtils.dpToPx(getContext(), 20);
        lp.width = width;
    }

    public void showItems(List<ContextMenuItem> items) {
        // An empty list returns without showing anything.
        if (items.size() == 0) return;
        // Sorts the caller's list in place by ascending sortOrder. Items are appended on each call
        // and never removed.
        Collections.sort(items, ContextMenuItem.ItemComparator.comparator);
        for (ContextMenuItem item : items) {
            rootContainer.addView(item);
        }
        show();
    }
}
