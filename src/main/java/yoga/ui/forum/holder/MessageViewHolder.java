package yoga.ui.forum.holder;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.ui.binding.f;
import com.app.ui.binding.i;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import yoga.YogaApplication;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.data.model.forum.readonly.message.TextMessageItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.ui.adapter.ForumCommentAdapter;
import yoga.ui.widget.PostPhotoView;

public class MessageViewHolder<T extends RecyclerView.ViewHolder> extends ParentViewHolder {

    f textBinding;
    i imageBinding;

    /**
     * Only the binding matching viewType is created and the other stays null, so bindText needs a
     * type 2 holder and bindImage a type 3 one. Any other type leaves both null.
     */
    public MessageViewHolder(View itemView, int viewType) {
        super(itemView);

        // view type 2 is a text message, 3 an image message
        if (viewType == 2) {
            textBinding = DataBindingUtil.bind(itemView);

        } else if (viewType == 3) {
            imageBinding = DataBindingUtil.bind(itemView);
        }
    }

    public void bindImage(PostPhotoView.ContainerListener containerListener, ImageMessageItemEntity imageMessageItemEntity) {
        // A null entity skips binding entirely, leaving the views as they were.
        if (imageMessageItemEntity != null) {
            imageBinding.a.setContainer(containerListener);
            imageBinding.a.setImageMessageItem(imageMessageItemEntity);
        }
    }

    public void bindText(final PostPhotoView.ContainerListener containerListener, final ForumCommentAdapter.CommentActionListener commentListener, final MessageItemEntity entity) {
        // Throws ClassCastException unless the entity is a TextMessageItemEntity.
        TextMessageItemEntity textMessageItemEntity = (TextMessageItemEntity) entity;
        textBinding.a(textMessageItemEntity);

        YogaApplication.getImageLoader()
                .displayImage(ImageLoaderHelper.facebookPictureUrl(entity.getFbId()), textBinding.e);

        textBinding.b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpanded()) {
                    textBinding.b.setSelected(false);
                    collapseView();
                } else {
                    // Expansion is requested only when no replies are loaded yet (null or empty
                    // list), so reopening an item with replies already present does not ask for
                    // them again.
                    if ((entity.getChildList() == null) || (entity.getChildList().size() == 0)) {
                        commentListener.expandComment(entity);
                    }

                    textBinding.b.setSelected(true);
                    expandView();
                }
            }
        });

        // Selection is reset from isExpanded() on every bind so a recycled view does not keep the previous
        // item's state.
        textBinding.b.setSelected(isExpanded());
        textBinding.c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerListener.onAddComment(entity);
            }
        });
    }

    @Override
    public boolean shouldItemViewClickToggleExpansion() {
        return false;
    }
}
