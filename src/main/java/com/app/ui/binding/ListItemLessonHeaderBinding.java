/*
 * Looks up the header views once. likeCourseIcon is left public for the caller, and setGoal fills
 * the other three from a single goal.
 */
package com.app.ui.binding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.ui.fragment.goals.GoalsLessonsFragment;

/**
 * Binding of list_item_lesson_header: setGoal shows the goal's large image, name and level.
 */
public class ListItemLessonHeaderBinding extends ViewDataBinding {

    /**
     * Public, and never touched by setGoal, so its image and click handling belong entirely to the
     * caller.
     */
    public final ImageView likeCourseIcon;
    private final ImageView goalImage;
    private final TextView goalName;
    private final TextView goalLevel;

    public ListItemLessonHeaderBinding(View root) {
        super(root);
        likeCourseIcon = root.findViewById(R.id.like_course_icon);
        goalImage = root.findViewById(R.id.goal_image);
        goalName = root.findViewById(R.id.goal_name);
        goalLevel = root.findViewById(R.id.goal_level);
    }

    public static ListItemLessonHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_lesson_header, parent, attach);
    }

    /**
     * goal must be non-null, and so must the localised strings returned by getName and
     * getLevelName, because getCurrentString is called on each. Image loading is left to
     * GoalsLessonsFragment.loadLargeImage.
     */
    public void setGoal(GoalItemEntity goal) {
        GoalsLessonsFragment.loadLargeImage(goalImage, goal);
        goalName.setText(goal.getName().getCurrentString());
        goalLevel.setText(goal.getLevelName().getCurrentString());
    }
}
