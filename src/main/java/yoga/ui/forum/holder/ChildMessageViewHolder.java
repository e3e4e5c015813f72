package yoga.ui.forum.holder;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.app.ui.binding.g;
import com.bignerdranch.expandablerecyclerview.ChildViewHolder;

import yoga.YogaApplication;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.forum.readonly.message.TextMessageItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.ui.adapter.ForumCommentAdapter;

public class ChildMessageViewHolder extends ChildViewHolder {

    g replyBinding;

    public ChildMessageViewHolder(View itemView) {
        super(itemView);

        replyBinding = DataBindingUtil.bind(itemView);
    }

    public void bindReply(ForumCommentAdapter.CommentActionListener listener, MessageItemEntity entity, MessageItemEntity parent, int position) {
        // The entity must be a TextMessageItemEntity, and parent.getChildList() must be non-null
        // or the check below throws.
        replyBinding.a((TextMessageItemEntity) entity);
        YogaApplication.getImageLoader()
                .displayImage(ImageLoaderHelper.facebookPictureUrl(entity.getFbId()), replyBinding.c);
        // the "load more" row shows only on the last loaded reply while more replies exist
        if (parent.getChildCount() > parent.getChildList().size() && position == parent.getChildList().size() - 1) {
            replyBinding.a.setVisibility(View.VISIBLE);
        } else {
            replyBinding.a.setVisibility(View.GONE);
        }
    }
}
