/*
 * Looks up the lesson row's views once, in the constructor. The public fields are left for the
 * adapter to fill. The name and image are private and change only through setLesson, which takes
 * both from one LessonItemEntity.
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

import yoga.data.model.lesson.readonly.LessonItemEntity;
import yoga.ui.adapter.LessonListAdapter;

/**
 * Binding of list_item_lesson: setLesson shows the lesson's name and image; LessonListAdapter
 * fills the other views itself.
 */
public class ListItemLessonBinding extends ViewDataBinding {

    public final TextView lessonInfo;
    public final TextView weekText;
    public final TextView lessonType;
    public final ImageView lessonTypeIcon;
    public final View contentRoot;
    public final View overlay;
    private final TextView lessonName;
    private final ImageView lessonImage;

    public ListItemLessonBinding(View root) {
        super(root);
        lessonInfo = root.findViewById(R.id.lesson_info);
        weekText = root.findViewById(R.id.week_text);
        lessonType = root.findViewById(R.id.lesson_type);
        lessonTypeIcon = root.findViewById(R.id.lesson_type_icon);
        contentRoot = root.findViewById(R.id.content_root);
        overlay = root.findViewById(R.id.overlay);
        lessonName = root.findViewById(R.id.lesson_name);
        lessonImage = root.findViewById(R.id.lesson_image);
    }

    public static ListItemLessonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The parent supplies the layout parameters for the root; with attach false, the
        // RecyclerView or other caller adds the root itself.
        return DataBindingUtil.inflate(inflater, R.layout.list_item_lesson, parent, attach);
    }

    /**
     * lesson must be non-null, since getName is called on it directly. Each call overwrites the
     * name text. Image loading is left entirely to LessonListAdapter.setImageUrl.
     */
    public void setLesson(LessonItemEntity lesson) {
        lessonName.setText(lesson.getName());
        LessonListAdapter.setImageUrl(lessonImage, lesson);
    }
}
