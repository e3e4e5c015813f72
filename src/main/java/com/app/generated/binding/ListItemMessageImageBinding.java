/*
 * Holds the one view of the message-image row, looked up once when the binding is built so the
 * holder never searches the view tree again.
 */
package com.app.generated.binding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marqode.yogaplus.R;

import yoga.ui.widget.PostPhotoView;

/**
 * Binding of list_item_message_image: the post's photo view, filled by MessageViewHolder.
 */
public class ListItemMessageImageBinding extends ViewDataBinding {

    public final PostPhotoView postPhotoView;

    public ListItemMessageImageBinding(View root) {
        super(root);
        // This is null if the layout has no view with this id.
        postPhotoView = root.findViewById(R.id.post_photo_view);
    }

    public static ListItemMessageImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attach is passed through as given: true adds the inflated root to parent, and false
        // leaves that to the caller.
        return DataBindingUtil.inflate(inflater, R.layout.list_item_message_image, parent, attach);
    }
}
