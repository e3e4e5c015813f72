/*
 * Looks up the photo post's views once. The image, progress, avatar, like and comment views are
 * public for PostPhotoView, and the four texts are private and written only by setMessage. Nothing
 * here loads images or sets listeners.
 */
package com.marqode.yogaplus.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.util.TimeFormatter;

/**
 * Binding of view_post_photo: setMessage shows a photo post's author, date, text and likes;
 * PostPhotoView loads the images and wires the buttons.
 */
public class ViewPostPhotoBinding extends ViewDataBinding {

    /**
     * Plain Views: this binding never sets their visibility or listeners, so whoever holds it
     * controls both.
     */
    public final View progress;
    public final ImageView postImage;
    public final View mobileOnlyView;
    public final View messageContainer;
    public final View addComment;
    /**
     * Typed as ImageView so the holder can change its image directly; setMessage leaves it alone.
     */
    public final ImageView likeButton;
    public final ImageView userAvatar;
    private final TextView userName;
    private final TextView postDate;
    private final TextView messageText;
    private final TextView likesCount;

    public ViewPostPhotoBinding(View root) {
        super(root);
        progress = root.findViewById(R.id.progress);
        postImage = root.findViewById(R.id.post_image);
        mobileOnlyView = root.findViewById(R.id.mobile_only_view);
        messageContainer = root.findViewById(R.id.message_container);
        addComment = root.findViewById(R.id.add_comment);
        likeButton = root.findViewById(R.id.like_button);
        userAvatar = root.findViewById(R.id.user_avatar);
        userName = root.findViewById(R.id.user_name);
        postDate = root.findViewById(R.id.post_date);
        messageText = root.findViewById(R.id.message_text);
        likesCount = root.findViewById(R.id.likes_count);
    }

    public static ViewPostPhotoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.view_post_photo, parent, attach);
    }

    /**
     * message must be non-null. String.valueOf turns the likes count into text, so 12 shows as
     * "12". Passing a bare int to setText would instead be read as a string resource id. The date
     * goes through TimeFormatter.formatLocalDateTime.
     */
    public void setMessage(ImageMessageItemEntity message) {
        userName.setText(message.getUserFbName());
        postDate.setText(TimeFormatter.formatLocalDateTime(message.getPostDate()));
        messageText.setText(message.getText());
        likesCount.setText(String.valueOf(message.getLikesCount()));
    }
}
