/*
 * Reads column and post counts from integer resources through the application context, so each
 * value follows whichever resource qualifiers match the current configuration. Each getter reads
 * its resource again on every call and caches nothing. The phone and tablet variants are separate
 * resources, and callers choose between them.
 */
package yoga.ui.util;

import com.marqode.yogaplus.R;

import yoga.YogaApplication;

public class ColumnCounts {
    public static int getPhoneGridColumns() {
        return YogaApplication.getAppContext().getResources().getInteger(R.integer.column_library_phone_grid);
    }

    public static int getPhoneListColumns() {
        return YogaApplication.getAppContext().getResources().getInteger(R.integer.column_library_phone_list);
    }

    public static int getTabletGridColumns() {
        return YogaApplication.getAppContext().getResources().getInteger(R.integer.column_library_tablet_grid);
    }

    public static int getTabletListColumns() {
        return YogaApplication.getAppContext().getResources().getInteger(R.integer.column_library_tablet_list);
    }

    public static int getPoseImagesPostsCount() {
        return YogaApplication.getAppContext().getResources().getInteger(R.integer.pose_images_posts_count);
    }
}
