/*
 * A single-line text row for ContextMenuDialog. The constructor applies fixed styling, and bind
 * sets the text, colour, click listener and sort position. ItemComparator orders items by that
 * position before the dialog adds them.
 */
package yoga.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import java.util.Comparator;

public class ContextMenuItem extends TextView {
    /**
     * Set only by bind and read by ItemComparator; it stays 0 until bind is called.
     */
    private int sortOrder;

    public ContextMenuItem(Context context) {
        super(context, null, 0);
        setupView();
    }

    public static class ItemComparator {
        /**
         * Orders items by ascending sortOrder using subtraction. For example, orders 2 and 5 give
         * -3, so the item with 2 comes first. Collections.sort is stable, so items with equal
         * orders keep their list order.
         */
        public static Comparator<ContextMenuItem> comparator = new Comparator<ContextMenuItem>() {

            @Override
            public int compare(ContextMenuItem item1, ContextMenuItem item2) {
                return compareByOrder(item1, item2);
            }

            public int compareByOrder(ContextMenuItem item1, ContextMenuItem item2) {
                return item1.sortOrder - item2.sortOrder;
            }

        };
    }

    private void setupView() {
        setBackgroundResource(R.drawable.selector_list_item_primary);
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.custom_menu_text_size));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
        // Padding is 15dp on each side and 13dp top and bottom, for example 30px and 26px at
        // density 2, truncated by dpToPx.
        int horizontalPadding = DisplayUtils.dpToPx(getContext(), 15);
        int verticalPadding = DisplayUtils.dpToPx(getContext(), 13);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * Call this before passing the item to ContextMenuDialog.showItems, because the sort there
     * reads sortOrder.
     */
    public void bind(String text, int textColor, int sortOrder, View.OnClickListener onClickListener) {
        setText(text);
        setTextColor(textColor);
        setOnClickListener(onClickListener);
        this.sortOrder = sortOrder;
    }
}
