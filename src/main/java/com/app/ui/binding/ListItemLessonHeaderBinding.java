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
 * Binding of list_item_lesson_header (variable goal): the course's image, name and level, and the
 * like icon.
 */
public class ListItemLessonHeaderBinding extends ViewDataBinding {

    public final ImageView goalImage;
    public final TextView goalName;
    public final TextView goalLevel;
    public final ImageView likeCourseIcon;

    public ListItemLessonHeaderBinding(View root) {
        super(root);
        goalImage = (ImageView) root.findViewById(R.id.goal_image);
        goalName = (TextView) root.findViewById(R.id.goal_name);
        goalLevel = (TextView) root.findViewById(R.id.goal_level);
        likeCourseIcon = (ImageView) root.findViewById(R.id.like_course_icon);
    }

    public static ListItemLessonHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_lesson_header, parent, attach);
    }

    public void setGoal(GoalItemEntity goal) {
        goalName.setText(goal.getName() != null ? goal.getName().getCurrentString() : null);
        goalLevel.setText(goal.getLevelName() != null ? goal.getLevelName().getCurrentString() : null);
        GoalsLessonsFragment.loadLargeImage(goalImage, goal);
    }
}
