/*
 * Looks up the two description views once. setGoal writes the same text into both, so the adapter
 * can show either one without binding again.
 */
package com.app.ui.binding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.ui.widget.DescriptionTextView;

/**
 * Binding of list_item_lesson_description: setGoal puts the goal's description into both views;
 * the adapter chooses which one shows.
 */
public class ListItemLessonDescriptionBinding extends ViewDataBinding {

    public final DescriptionTextView descriptionView;
    public final TextView descriptionSecondary;

    public ListItemLessonDescriptionBinding(View root) {
        super(root);
        descriptionView = root.findViewById(R.id.description_view);
        // Both lookups run only here. A missing id leaves its field null, and setGoal would then
        // throw on that view.
        descriptionSecondary = root.findViewById(R.id.description_secondary);
    }

    public static ListItemLessonDescriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_lesson_description, parent, attach);
    }

    /**
     * goal must be non-null. getDescription is called once for each view, so both views end up
     * with the same value.
     */
    public void setGoal(GoalItemEntity goal) {
        descriptionView.setText(goal.getDescription());
        descriptionSecondary.setText(goal.getDescription());
    }
}
