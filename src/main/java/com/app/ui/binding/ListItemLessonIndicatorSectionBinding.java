/*
 * Looks up one strip item's views once. No setter exists, so the adapter writes the number, image
 * and lock image directly.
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

/**
 * Binding of list_item_lesson_indicator_section: one lesson's mark in the strip.
 */
public class ListItemLessonIndicatorSectionBinding extends ViewDataBinding {

    public final View rootLayout;
    /**
     * Typed only as View, so a caller that needs image methods must cast it.
     */
    public final View itemImage;
    public final TextView itemNumber;
    public final ImageView itemImageLock;

    public ListItemLessonIndicatorSectionBinding(View root) {
        super(root);
        rootLayout = root.findViewById(R.id.root_layout);
        itemImage = root.findViewById(R.id.item_image);
        itemNumber = root.findViewById(R.id.item_number);
        // A missing id leaves the field null, and that only fails when a caller first uses it.
        itemImageLock = root.findViewById(R.id.item_image_lock);
    }

    public static ListItemLessonIndicatorSectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_lesson_indicator_section, parent, attach);
    }
}
