/*
 * Looks up the three views of the lesson strip once. There is no setter, so all sizing and content
 * come from whoever holds the binding.
 */
package com.app.ui.binding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marqode.yogaplus.R;

/**
 * Binding of list_item_lesson_indicator: the lesson strip's views, sized by LessonListAdapter.
 */
public class ListItemLessonIndicatorBinding extends ViewDataBinding {

    public final View trainingWeeksContainer;
    public final View trainingWeeksLine;
    /**
     * A nested RecyclerView: it shows no items until the caller gives it an adapter and a layout
     * manager.
     */
    public final RecyclerView trainingWeeksItems;

    public ListItemLessonIndicatorBinding(View root) {
        super(root);
        trainingWeeksContainer = root.findViewById(R.id.training_weeks_container);
        trainingWeeksLine = root.findViewById(R.id.training_weeks_line);
        trainingWeeksItems = root.findViewById(R.id.training_weeks_items);
    }

    public static ListItemLessonIndicatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_lesson_indicator, parent, attach);
    }
}
