/*
 * A horizontally scrolling row of CategoryView children that adds each category id at most once
 * and updates their labels and selection together. addCategory records ids in categoryIds, so
 * containsCategory answers without scanning the children. updateAllCount and setSelectedCategoryId
 * walk the container's children and skip any that are not CategoryView.
 */
package yoga.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.marqode.yogaplus.R;

import java.util.HashSet;
import java.util.Set;

public class CategoriesGroupView extends LinearLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout container;
    /**
     * Ids of the categories added so far. Nothing in this class removes entries.
     */
    private Set<Long> categoryIds = new HashSet<>();

    public CategoriesGroupView(Context context) {
        super(context);
        initView(context, null);
    }

    public CategoriesGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_categories_group, this, true);
        scrollView = findViewById(R.id.scrollView);
        container = findViewById(R.id.container);
   }

    public boolean containsCategory(long id) {
        return categoryIds.contains(id);
    }

    public void addCategory(CategoryView categoryView) {
        //check if category isn't already added
        if(!categoryIds.contains(categoryView.getCategoryId())) {
            categoryIds.add(categoryView.getCategoryId());
            container.addView(categoryView);
        }
    }

    public void updateAllCount(int count) {
        // A count of zero leaves the labels unchanged, so any earlier "all" text stays.
        if (count == 0) {
            return;
        }
        for (int i = 0, n = container.getChildCount(); i < n; i++) {
            View child = container.getChildAt(i);
            if (child instanceof CategoryView) {
                CategoryView categoryView = (CategoryView) child;
                // ids 1 and 11 are the "all" categories
                if (categoryView.getCategoryId() == 1L || categoryView.getCategoryId() == 11L) {
                    // For example, a count of 12 gives the localized "all" label followed by "
                    // (12)".
                    categoryView.setText(getResources().getString(R.string.goals_category_all) + " (" + count + ")");
                }
            }

        }
    }

    public void setSelectedCategoryId(long categoryId) {
        for (int i = 0, n = container.getChildCount(); i < n; i++) {
            View child = container.getChildAt(i);
            if (child instanceof CategoryView) {
                CategoryView categoryView = (CategoryView) child;
                // Every CategoryView child receives the same id, so the selection is pushed to all
                // children rather than only to the matching one.
                categoryView.setSelectedCategoryId(categoryId);
            }
        }
    }
}
