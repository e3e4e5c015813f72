/*
 * Looks up a reply row's views once. loadMore and the avatar are public for the holder. The
 * author, text and date are private and written only by setMessage.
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
 * Binding of list_item_reply: setMessage shows a reply's author, text and date;
 * ChildMessageViewHolder loads the avatar and shows "load more" on the last loaded reply.
 */
public class ListItemReplyBinding extends ViewDataBinding {

    /**
     * Public so the holder can show or hide it; setMessage never changes its visibility.
     */
    public final View loadMore;
    public final ImageView userAvatar;
    private final TextView userName;
    private final TextView messageText;
    private final TextView postDate;

    public ListItemReplyBinding(View root) {
        super(root);
        loadMore = root.findViewById(R.id.load_more);
        userAvatar = root.findViewById(R.id.user_avatar);
        userName = root.findViewById(R.id.user_name);
        messageText = root.findViewById(R.id.message_text);
        postDate = root.findViewById(R.id.post_date);
    }

    public static ListItemReplyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_reply, parent, attach);
    }

    /**
     * message must be non-null. The three texts are replaced on every call, while loadMore and the
     * avatar keep whatever the holder last set.
     */
    public void setMessage(TextMessageItemEntity message) {
        userName.setText(message.getUserFbName());
        messageText.setText(message.getText());
        postDate.setText(TimeFormatter.formatLocalDateTime(message.getPostDate()));
    }
}
