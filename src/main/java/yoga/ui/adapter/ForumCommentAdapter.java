/*
 * Shows forum comments as expandable parent rows, with their replies as child rows, on top of the
 * expandable-recycler library's adapter. When showImageHeader is set, parent position 0 is a
 * placeholder entity drawn as an image header (view type 3) from the listener's image entity, and
 * every other comment uses view type 2. updateItems merges a page of comments into the parent list
 * and records whether more pages exist: by mode it clears the list, inserts after the header or
 * appends. addChildren finds a comment by token and inserts replies into it. updateCounter finds a
 * comment by id and refreshes its counter and token, the token that later reply loads match on.
 */
package yoga.ui.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.ui.binding.ListItemMessageBinding;
import com.app.generated.binding.ListItemMessageImageBinding;
import com.app.ui.binding.ListItemReplyBinding;
import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.ui.forum.holder.ChildMessageViewHolder;
import yoga.ui.forum.holder.MessageViewHolder;
import yoga.ui.widget.PostPhotoView;
import yoga.util.Logger;

public class ForumCommentAdapter extends ExpandableRecyclerAdapter {

    private static final String TAG = ForumCommentAdapter.class.getSimpleName();
    private static final boolean debugEnabled = AppSettings.isDebugBuild;

    private final CommentActionListener actionListener;
    private final PostPhotoView.ContainerListener photoListener;
    private final boolean showImageHeader;
    /**
     * Paging flag. It starts true, is replaced by the hasMore argument on every updateItems call
     * (even calls that insert nothing), and is read back through hasMore().
     */
    private boolean hasMoreItems;

    /**
     * Supplies the content of the image header through getImageMessageItemEntity; the whole
     * listener is also passed to text comment and reply holders.
     */
    public interface CommentActionListener {
        void expandComment(MessageItemEntity item);

        ImageMessageItemEntity getImageMessageItemEntity();
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, Object o) {
        // Replies are stored as MessageItemEntity too, so the child object is cast to that type
        // before binding.
        bindReplyItem((ChildMessageViewHolder) holder, groupPosition, childPosition, (MessageItemEntity) o);
    }

    /**
     * Indexes the parent list only, so position is a comment index, not a flattened row position;
     * with an image header, index 0 is the placeholder entity.
     */
    public MessageItemEntity getItem(int position) {
        return (MessageItemEntity) getParentList().get(position);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder holder, int position, Parent item) {
        bindCommentItem(holder, position, (MessageItemEntity) item);
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup, int i) {
        return createCommentViewHolder(viewGroup, i);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int i) {
        return createReplyViewHolder(viewGroup, i);
    }

    public ForumCommentAdapter(List<MessageItemEntity> groups, CommentActionListener listener,
                               PostPhotoView.ContainerListener photoListener, boolean showImageHeader) {
        // The library keeps the given list as its parent list; the update methods later change it
        // in place through getParentList() and notify the matching ranges.
        super(groups);
        this.actionListener = listener;
        this.photoListener = photoListener;
        this.showImageHeader = showImageHeader;
        hasMoreItems = true;
    }

    @Override
    public int getParentViewType(int position) {
        // With showImageHeader true, position 0 gives 3 and position 1 gives 2; with it false,
        // every position gives 2.
        return showImageHeader && position == 0 ? 3 : 2;
    }

    /**
     * View types 0 (the library's parent type), 2 and 3 are comments; 1 is a reply.
     */
    @Override
    public boolean isParentViewType(int position) {
        return position == 0
                || position == 3
                || position == 2;
    }

    public MessageViewHolder createCommentViewHolder(ViewGroup viewGroup, int i) {
        MessageViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // i is the view type from getParentViewType: 2 inflates the text comment layout and 3 the
        // image header layout.
        if (i == 2) {
            ListItemMessageBinding messageBinding = ListItemMessageBinding.inflate(inflater, viewGroup, false);
            holder = new MessageViewHolder(messageBinding.getRoot(), i);
        } else if (i == 3) {
            ListItemMessageImageBinding messageBinding = ListItemMessageImageBinding.inflate(inflater, viewGroup, false);
            holder = new MessageViewHolder(messageBinding.getRoot(), i);
        } else { // isn't used now
            RelativeLayout rootView = new RelativeLayout(YogaApplication.getAppContext());
            holder = new MessageViewHolder(rootView, i);
        }
        return holder;
    }

    public ChildMessageViewHolder createReplyViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ListItemReplyBinding binding = ListItemReplyBinding.inflate(inflater, viewGroup, false);
        return new ChildMessageViewHolder(binding.getRoot());
    }

    public void bindCommentItem(ParentViewHolder holder, int position, final MessageItemEntity item) {

        // The header binds from the listener's image entity, not from item, because the parent at
        // position 0 is only a placeholder; view types other than 2 and 3 get no binding.
        if (getParentViewType(position) == 3) {
            ((MessageViewHolder) holder).bindImage(photoListener, actionListener.getImageMessageItemEntity());
        } else if (getParentViewType(position) == 2) {
            ((MessageViewHolder) holder).bindText(photoListener, actionListener, item);
        }
    }

    public void bindReplyItem(ChildMessageViewHolder holder, int groupPosition, final int childPosition, final MessageItemEntity child) {

        // The parent comment is looked up by groupPosition so the reply holder can show the reply
        // together with the comment it belongs to.
        MessageItemEntity comment = getItem(groupPosition);
        holder.bindReply(actionListener, child, comment, childPosition);
    }

    public void updateItems(List<MessageItemEntity> result, boolean hasMore, int mode) {

        List<Object> list = getParentList();
        List<Object> itemsToNotify = new ArrayList<>();

        hasMoreItems = hasMore;

        // When the list already has comments, an incoming item is kept only if contains finds no
        // equal one, so duplicate detection rests on MessageItemEntity.equals; on an empty list
        // every result item is taken as is.
        if (result != null && list.size() > 0) {
            if (debugEnabled) Logger.debug(TAG, "Check adapter on same items. New items " + result.size() + " we have " + list.size());
            for (Object item : result) {
                if (!list.contains(item)) {
                    itemsToNotify.add(item);
                } else {
                    if (debugEnabled) Logger.debug(TAG, "Adapter already have this item with id " + ((MessageItemEntity) item).getId());
                }
            }
        } else if (result != null && result.size() > 0) {
            itemsToNotify.addAll(result);
        }

        // Mode 0 drops every current comment and notifies the removed range, using the size read
        // before clearing; result is not inserted in this mode.
        if (mode == 0) {

            int size = list.size();
            list.clear();
            notifyParentRangeRemoved(0, size);

        } else if (mode == 1) {

            // add dummy comment for image post
            if (list.size() == 0 && showImageHeader) {
                // The placeholder is added only while the list is empty, so the header row is
                // created once and sits at index 0.
                itemsToNotify.add(0, new MessageItemEntity());
            }

            // Returning here skips notification, but hasMoreItems has already been updated above.
            if (itemsToNotify.size() == 0) {
                return;
            }

            // New comments go right after the header when one exists: list [header, A, B] with new
            // [C] becomes [header, C, A, B], while an empty list takes [placeholder, C] from index
            // 0.
            int startInsertAt = 0;
            if (showImageHeader) {
                if (list.size() > 0) {
                    startInsertAt = 1;
                }
            }
            list.addAll(startInsertAt, itemsToNotify);
            notifyParentRangeInserted(startInsertAt, itemsToNotify.size());

        } else if (mode == 2) {

            if (itemsToNotify.size() == 0) {
                return;
            }

            // Mode 2 appends at the end, and the notified range starts at the old size; for
            // example, 5 comments plus 3 new ones notifies 3 rows from index 5.
            int size = list.size();
            list.addAll(itemsToNotify);
            notifyParentRangeInserted(size, itemsToNotify.size());
        }
    }

    /**
     * Adds replies to the first comment whose token equals token, which must be non-null because
     * equals is called on it; nothing happens for an empty batch or when no comment matches.
     */
    public void addChildren(List<MessageItemEntity> children, String token, int mode) {

        if (children == null || children.size() == 0) {
            return;
        }

        List<MessageItemEntity> list = getParentList();

        for (int i = 0; i < list.size(); i++) {
            // Null slots in the parent list are skipped rather than matched.
            if (list.get(i) == null) {
                continue;
            }
            if (token.equals(list.get(i).getToken())) {
                if (mode == 1) {

                    // Mode 1 puts the batch before the existing replies, notifies that child
                    // range, then refreshes the parent row and expands it so the replies become
                    // visible.
                    list.get(i).getChildList().addAll(0, children);
                    notifyChildRangeInserted(i, 0, children.size());

                    notifyParentChanged(i);
                    expandParent(i);

                } else if (mode == 2) {

                    // Mode 2 appends after the existing replies, using the old child count as the
                    // start of the notified range, and leaves the expansion state alone.
                    int insertAt = list.get(i).getChildList().size();
                    list.get(i).getChildList().addAll(children);
                    notifyChildRangeInserted(i, insertAt, children.size());

                    notifyParentChanged(i);
                }

                // Only one comment is updated per call.
                return;
            }
        }
    }

    /**
     * Finds the first comment with the given id, sets its counter and its token (the value
     * addChildren matches on), then rebinds that row.
     */
    public void updateCounter(long id, String token, int counter) {

        List<MessageItemEntity> list = getParentList();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }
            if (id == list.get(i).getId()) {
                list.get(i).setCounter(counter);
                list.get(i).setToken(token);

                notifyParentChanged(i);
                break;
            }
        }
    }

    public boolean hasMore() {
        return hasMoreItems;
    }

    /**
     * Both delegate to the library adapter's instance-state methods, so restoreState expects a
     * bundle that saveState filled.
     */
    public void saveState(Bundle outState) {
        onSaveInstanceState(outState);
    }

    public void restoreState(Bundle savedState) {
        onRestoreInstanceState(savedState);
    }

    /**
     * parentPosition is a parent index, as in getItem, not a flattened row position.
     */
    public void updateItem(int parentPosition) {
        notifyParentChanged(parentPosition);
    }
}
