/*
 * Attaches a layout manager and adapter to a RecyclerView in a fixed order, first resetting the
 * scroll position to the top.
 */
package yoga.ui.util;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtils {
    public static void setupRecyclerView(RecyclerView recyclerView,
                                         RecyclerView.LayoutManager layoutManager,
                                         RecyclerView.Adapter adapter,
                                         boolean isNotifyDataSetChanged) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(0);
        recyclerView.setAdapter(adapter);
        // When the flag is set, the adapter announces a full data change after it is attached.
        if (isNotifyDataSetChanged) {
            adapter.notifyDataSetChanged();
        }
    }
}
