/*
 * Looks up a comment row's views once. The avatar and the two action views are public for the
 * holder. The author, text and date are private and written only by setMessage.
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

import yoga.data.model.forum.readonly.message.TextMessageItemEntity;
import yoga.util.TimeFormatter;

/**
 * Binding of list_item_message: setMessage shows a comment's author, text and date;
 * MessageViewHolder loads the avatar and wires the two buttons.
 */
public class ListItemMessageBinding extends ViewDataBinding {

    public final ImageView userAvatar;
    /**
     * Plain Views: this binding never sets listeners on them, so the holder's click handling is
     * the only behaviour they get.
     */
    public final View showReplies;
    public final View addComment;
    private final TextView userName;
    private final TextView messageText;
    private final TextView postDate;

    public ListItemMessageBinding(View root) {
        super(root);
        userAvatar = root.findViewById(R.id.user_avatar);
        showReplies = root.findViewById(R.id.show_replies);
        addComment = root.findViewById(R.id.add_comment);
        userName = root.findViewById(R.id.user_name);
        messageText = root.findViewById(R.id.message_text);
        postDate = root.findViewById(R.id.post_date);
    }

    public static ListItemMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_message, parent, attach);
    }

    /**
     * message must be non-null. Each call replaces all three texts, so a reused row keeps nothing
     * of the previous message. The date reaches the screen only after
     * TimeFormatter.formatLocalDateTime turns it into text.
     */
    public void setMessage(TextMessageItemEntity message) {
        userName.setText(message.getUserFbName());
        messageText.setText(message.getText());
        postDate.setText(TimeFormatter.formatLocalDateTime(message.getPostDate()));
    }
}
