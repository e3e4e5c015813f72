/*
 * Shows one pose's photo posts: a header with the pose names, a horizontal strip of image posts,
 * the selected post's photo and a paged comment thread below it. onCreateView reads the pose and
 * post ids from the activity intent and builds the adapters. onActivityCreated restores saved ids,
 * creates four loader helpers that report back through onLoadFinish, and subscribes to the bus.
 * onLoadFinish routes by loader id or result type, and openMessage sets mCurrentMessageItemEntity,
 * which the click handlers, the photo view and the refresh runnable all read. Commenting and
 * liking need a Facebook sign-in; otherwise a pending share is queued and the host activity is
 * asked to sign in.
 */
package yoga.ui.fragment.preview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.paginate.Paginate;
import com.marqode.yogaplus.R;

import java.util.ArrayList;
import java.util.List;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.config.AppSettings;
import yoga.data.item.MessageListResult;
import yoga.data.item.MessagesResult;
import yoga.data.item.PoseDetailsResult;
import yoga.data.loader.MessageListLoaderHelper;
import yoga.data.loader.MessageLoaderHelper;
import yoga.data.loader.PoseDataLoaderHelper;
import yoga.data.loader.PoseImagesPostsLoaderHelper;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.data.model.forum.readonly.message.TextMessageItemEntity;
import yoga.data.model.media.ImageEntity;
import yoga.ui.adapter.ForumCommentAdapter;
import yoga.ui.adapter.MessageImageAdapter;
import yoga.ui.adapter.PoseImageAdapter;
import yoga.ui.fragment.BaseToolbarFragment;
import yoga.ui.widget.CustomTextView;
import yoga.ui.widget.PostPhotoView;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.bus.MessageBus;
import yoga.util.share.FacebookShareHelper;
import yoga.util.share.PendingShare;

/**
 * The host activity must implement Listener; onAttach throws a ClassCastException otherwise, so
 * the fragment cannot be attached elsewhere.
 */
public class PoseImagePostPreviewFragment extends BaseToolbarFragment implements View.OnClickListener,
        DataLoader.LoadListener, BusMarker, ForumCommentAdapter.CommentActionListener,
        PoseImageAdapter.OnPoseImageClickListener,
        MessageImageAdapter.OnImagePostClickListener,
        PostPhotoView.ContainerListener {
    private static final String TAG = PoseImagePostPreviewFragment.class.getSimpleName();

    private final boolean LOG = AppSettings.isDebugBuild;
    /**
     * Zero here means the id was missing from both the intent and the saved state;
     * onActivityCreated then finishes the activity.
     */
    private long mPoseId;
    private long mPostId;
    /**
     * Set only from the intent and not saved in onSaveInstanceState; onLoadFinish reads it once to
     * suppress the jump to a new top post, then clears it.
     */
    private boolean mFromNotification;

    private MessageImageAdapter mPoseImagesPostsAdapter;
    private PoseDataLoaderHelper mLoaderHelper;
    private PoseImagesPostsLoaderHelper mPoseImagesPostsLoaderHelper;
    private PoseImageAdapter mPoseImagesAdapter;
    private MessageLoaderHelper mMessageLoaderHelper;
    private MessageListLoaderHelper mReplyLoaderHelper;
    private ForumCommentAdapter mForumAdapter;

    /**
     * The image post whose photo and comments are shown; null until openMessage resolves an image
     * message. The add-comment click does nothing while it is null.
     */
    private ImageMessageItemEntity mCurrentMessageItemEntity;

    private ItemHolder mItemHolder;

    private Listener mListener;
    private Paginate mPaginate;
    private Handler mHandler;
    // Periodically asks for fresh messages of the opened post
    private Runnable updatingMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing is sent until openMessage has given the message helper a parent token, so
            // the first ticks before a post is opened are silent.
            if (mMessageLoaderHelper != null && !StringUtils.isBlankOrNull(mMessageLoaderHelper.getParentLoader())) {
                MessageBus.sendMessagesUpdated(mMessageLoaderHelper.getParentLoader());
                if (LOG) {
                    Logger.debug(TAG, "Update messages token " + mMessageLoaderHelper.getParentLoader());
                }
            }
            // Reschedules itself every 30 seconds unconditionally; the loop only stops when onStop
            // removes the callback.
            mHandler.postDelayed(updatingMessageRunnable, 30000L);
        }
    };

    /**
     * Caches the views of the inflated layout. postPhotoView, postScrollView and addComment are
     * treated as optional by the callers, which null-check them before use.
     */
    private class ItemHolder {
        private final View root;
        private final CustomTextView name;
        private final CustomTextView sName;
        private final RecyclerView recyclerView;
        private final RecyclerView recyclerViewForum;
        private final View addPost;
        private final PostPhotoView postPhotoView;
        private final ScrollView postScrollView;
        private final View addComment;

        public ItemHolder(View root) {
            this.root = root;
            this.name = root.findViewById(R.id.title);
            this.sName = root.findViewById(R.id.subtitle);
            this.recyclerView = root.findViewById(R.id.recycler_view);
            this.recyclerViewForum = root.findViewById(R.id.recycler_view_forum);
            this.addPost = root.findViewById(R.id.add_photo_post);
            this.postPhotoView = root.findViewById(R.id.post_photo_view);
            this.postScrollView = root.findViewById(R.id.post_scrollview);
            this.addComment = root.findViewById(R.id.add_comment_view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_pose_image_post_preview, container, false);
        mItemHolder = new ItemHolder(root);

        // Absent extras fall back to 0 and false.
        if (getActivity().getIntent() != null) {
            mPoseId = getActivity().getIntent().getLongExtra("pose_id", 0);
            mPostId = getActivity().getIntent().getLongExtra("post_id", 0);
            mFromNotification = getActivity().getIntent().getBooleanExtra("from_notification", false);
        }

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mItemHolder.recyclerView.setLayoutManager(manager);
        mPoseImagesPostsAdapter = new MessageImageAdapter(this, true);
        mItemHolder.recyclerView.setAdapter(mPoseImagesPostsAdapter);
        mPoseImagesPostsAdapter.notifyDataSetChanged();

        mPoseImagesAdapter = new PoseImageAdapter(this);

        LinearLayoutManager manager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mItemHolder.recyclerViewForum.setLayoutManager(manager2);
        // On phones the thread starts with one empty placeholder item, and the adapter gets the
        // matching flag. This is why comment scrolling targets position 1 on phones and why
        // openMessage refreshes row 0 when there is no separate photo view.
        final List<MessageItemEntity> items = new ArrayList<>();
        if (!IntentNavigator.isTablet) {
            items.add(new MessageItemEntity());
        }
        mForumAdapter = new ForumCommentAdapter(items, this, this, !IntentNavigator.isTablet);
        mItemHolder.recyclerViewForum.setAdapter(mForumAdapter);

        mItemHolder.recyclerView.setHorizontalFadingEdgeEnabled(true);
        if (LOG) {
            Logger.debug(TAG, "photo view add tree observer");
        }

        mItemHolder.addPost.setOnClickListener(this);

        // Consume all touches on the root view
        mItemHolder.root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (mItemHolder.postPhotoView != null) {
            mItemHolder.postPhotoView.setContainer(this);
        }

        if (mItemHolder.addComment != null) {
            mItemHolder.addComment.setOnClickListener(this);
        }
        mHandler = new Handler();

        // Paging applies to the comment list only. onLoadMore fires within 2 items of the end and
        // a loading row is shown. isLoading reports true while the message helper is still null,
        // so no page is requested before onActivityCreated.
        mPaginate = Paginate.with(mItemHolder.recyclerViewForum, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                if (mMessageLoaderHelper != null && mMessageLoaderHelper.canLoadMore()) {
                    if (LOG) {
                        Logger.debug("Paginate", "onLoadMore");
                    }
                    mMessageLoaderHelper.loadMore();
                }
            }

            @Override
            public boolean isLoading() {
                if (LOG) {
                    Logger.debug("Paginate", "isLoading " + (mMessageLoaderHelper == null ?
                            true :
                            mMessageLoaderHelper.isLoading()));
                }
                return mMessageLoaderHelper == null ? true : mMessageLoaderHelper.isLoading();
            }

            @Override
            public boolean hasLoadedAllItems() {
                if (LOG) {
                    Logger.debug("Paginate", "hasLoadedAllItems " + (!mForumAdapter.hasMore()));
                }
                // Paging stops once the forum adapter reports it has nothing more.
                return mForumAdapter.hasMore() ? false : true;
            }
        }).setLoadingTriggerThreshold(2).addLoadingListItem(true).build();

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement Listener.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // First refresh after 30 seconds; paired with the removeCallbacks in onStop.
        mHandler.postDelayed(updatingMessageRunnable, 30 * 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(updatingMessageRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ids are saved so that onActivityCreated can restore them over the intent values
        // after recreation.
        mForumAdapter.saveState(outState);
        outState.putLong("pose_id", mPoseId);
        outState.putLong("post_id", mPostId);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        if (savedState != null) {
            mForumAdapter.restoreState(savedState);
            mPoseId = savedState.getLong("pose_id");
            mPostId = savedState.getLong("post_id");
        }

        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "open for mPoseId=" + mPoseId + "  mPostId=" + mPostId);
        }
        // Either id being 0 means there is nothing to show, so the host activity is closed.
        if (mPoseId == 0 || mPostId == 0) {
            getActivity().finish();
        }
        // Loads pose details for the header. It is created with the pose id and 0, then init()
        // starts it.
        mLoaderHelper = new PoseDataLoaderHelper(mPoseId, 0, getActivity(), getActivity().getLoaderManager(), this);
        mLoaderHelper.init();
        mLoaderHelper.registerEventListener();

        // Loads the strip of image posts for this pose; the post id tells it which item to report
        // as selected.
        mPoseImagesPostsLoaderHelper = new PoseImagesPostsLoaderHelper(getActivity(), getActivity().getLoaderManager(), this);
        mPoseImagesPostsLoaderHelper.setPoseId(mPoseId);
        mPoseImagesPostsLoaderHelper.setPostId(mPostId);
        mPoseImagesPostsLoaderHelper.init();
        mPoseImagesPostsLoaderHelper.registerEventListener();

        // Not init()-ed here; openMessage supplies its parent token, and the paging callbacks and
        // refresh runnable rely on that token.
        mMessageLoaderHelper = new MessageLoaderHelper(getActivity(), getActivity().getLoaderManager(),
                this);
        mMessageLoaderHelper.registerEventListener();

        // Driven by expandComment and onAddComment through setParentToken.
        mReplyLoaderHelper = new MessageListLoaderHelper(getActivity(), getActivity().getLoaderManager(), this);
        mReplyLoaderHelper.registerEventListener();

        // Delivers MESSAGE_SEND events to onPracticeUpdated; undone in onDestroyView.
        Bus.subscribe(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Every helper is null-checked because onActivityCreated may not have run before the view
        // is destroyed.
        if (mLoaderHelper != null) {
            mLoaderHelper.unregisterEventListener();
            mLoaderHelper.destroy();
        }

        if (mPoseImagesPostsLoaderHelper != null) {
            mPoseImagesPostsLoaderHelper.unregisterEventListener();
            mPoseImagesPostsLoaderHelper.destroy();
        }

        if (mMessageLoaderHelper != null) {
            mMessageLoaderHelper.unregisterEventListener();
            mMessageLoaderHelper.destroy();
        }

        if (mReplyLoaderHelper != null) {
            mReplyLoaderHelper.unregisterEventListener();
            mReplyLoaderHelper.destroy();
        }

        Bus.unSubscribe(this);
    }

    @Override
    public void onLoadStarted(int loaderId) {

    }

    /**
     * An image message becomes the current post directly. For a text message, the forum adapter is
     * searched for an image message with the same counter, and the first match is used. Any other
     * case leaves the current post unchanged. The strip's post id and selection always follow the
     * passed message's id, even when the current post was resolved from another entity.
     */
    private void openMessage(MessageItemEntity messageItemEntity) {
        if (messageItemEntity instanceof ImageMessageItemEntity) {
            mCurrentMessageItemEntity = (ImageMessageItemEntity) messageItemEntity;
        } else if (messageItemEntity instanceof TextMessageItemEntity) {
            final int size = mForumAdapter.getItemCount();
            for (int i = 0; i < size; i++) {
                final MessageItemEntity entity = mForumAdapter.getItem(i);
                if (entity != null) {
                    if (entity instanceof ImageMessageItemEntity) {
                        if (entity.getCounter() == messageItemEntity.getCounter()) {
                            mCurrentMessageItemEntity = (ImageMessageItemEntity) entity;
                            break;
                        }
                    }
                }
            }
        }

        mPoseImagesPostsLoaderHelper.setPostId(messageItemEntity.getId());
        if (mCurrentMessageItemEntity != null) {
            // A different post whose token needs a reload resets the view: the scroll returns to
            // the top, the photo is shown, comments are re-pointed to the new token and the list
            // is cleared with updateItems(null, false, 0). Otherwise only the photo, or row 0 on
            // layouts without a photo view, is refreshed.
            if (mMessageLoaderHelper.needReload(mCurrentMessageItemEntity.getToken())) {
                if (mItemHolder.postPhotoView != null) {
                    mItemHolder.postScrollView.scrollTo(0, 0);
                    mItemHolder.postPhotoView.setImageMessageItem(mCurrentMessageItemEntity);
                }
                mMessageLoaderHelper.setParentToken(mCurrentMessageItemEntity.getToken());
                mForumAdapter.updateItems(null, false, 0);
            } else {
                if (mItemHolder.postPhotoView != null) {
                    mItemHolder.postPhotoView.setImageMessageItem(mCurrentMessageItemEntity);
                } else {
                    mForumAdapter.updateItem(0);
                }
            }

        }


        mPoseImagesPostsAdapter.setSelectedId(messageItemEntity.getId());
        mPoseImagesPostsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinish(int loaderId, DataSet result) {
        // Loader 16 delivers comment pages. A first page (position 1) with items, arriving when
        // the list already holds more than the placeholder, scrolls to the first real comment:
        // position 1 on phones, 0 on tablets.
        if (loaderId == 16) {
            MessagesResult messagesResult = (MessagesResult) result;
            final List<MessageItemEntity> items = new ArrayList<>();
            items.addAll(messagesResult.getMessages());
            if (messagesResult.getPosition() == 1) {
                if (items.size() > 0 && mForumAdapter.getItemCount() > 1) {
                    if (LOG) {
                        Logger.debug(TAG, "Need scroll forum to top, because added new comments");
                    }
                    mItemHolder.recyclerViewForum.scrollToPosition(IntentNavigator.isTablet ? 0 : 1);
                }
            }
            // && binds tighter than ||, so this reads as (position 2 and empty) or no header. An
            // empty second page stops paging, and so does any result without a header, whatever
            // its position.
            if (messagesResult.getPosition() == 2 && (items.size() == 0) || !messagesResult.hasHeader()) {
                mPaginate.setHasMoreDataToLoad(false);
            }
            mForumAdapter.updateItems(items, messagesResult.hasHeader(), messagesResult.getPosition());
            if (LOG) {
                Logger.debug(TAG, "Add to forum " + mForumAdapter.getItemCount() + " items");
            }
        }

        // A loader-16 result also falls into the else branch below, where it is handled only if it
        // is also a PoseDetailsResult or a MessageListResult.
        if (loaderId == 17) {
            MessagesResult messagesResult = (MessagesResult) result;
            if (LOG) {
                Logger.debug(TAG, "We load " + result.size() + " replies to comment");
            }
            mForumAdapter.addChildren(messagesResult.getMessages(), messagesResult.getTitle(),
                    messagesResult.getPosition());
        } else {
            // These branches dispatch on the result type, not on the loader id.
            if (result instanceof PoseDetailsResult) {
                PoseDetailsResult poseDetailsResult = (PoseDetailsResult) result;
                mItemHolder.name.setText(poseDetailsResult.getPose().getName().getCurrentString());
                mItemHolder.sName.setText(poseDetailsResult.getPose().getSName().getCurrentString());

                mPoseImagesAdapter.setData(poseDetailsResult);
                mPoseImagesAdapter.notifyDataSetChanged();

            } else if (result instanceof MessageListResult) {
                MessageListResult messageListResult = (MessageListResult) result;
                // A new parent post on top means the user just added a photo, unless opened from a notification
                boolean isNewPost = false;
                if (mPoseImagesPostsAdapter.getItemCount() > 0 && messageListResult.getItems().size() > 0) {
                    final MessageItemEntity oldMessage = mPoseImagesPostsAdapter.getMessage(0);
                    final MessageItemEntity newMessage = messageListResult.getItems().get(0);

                    // Only a top item of message type 0 with a different id counts. For example,
                    // if the strip's top id was 5 and the new list starts with id 7, it is a new
                    // post, unless the screen was opened from a notification. In that case the
                    // flag is cleared and only the next change counts.
                    if (newMessage.getMessageType() == 0) {
                        if (oldMessage.getId() != newMessage.getId()) {
                            isNewPost = true;
                            if (mFromNotification) {
                                isNewPost = false;
                            }
                            mFromNotification = false;
                        }
                    }
                }

                mPoseImagesPostsAdapter.setMessages(messageListResult.getItems());
                mPoseImagesPostsAdapter.notifyDataSetChanged();

                // The selected item is opened when nothing is open yet, or when it is the post
                // already open, which refreshes its view. A selection that differs from an open
                // post is ignored, so the user's choice in the strip is kept.
                boolean needOpenFirstMessage = mCurrentMessageItemEntity == null;
                if (!needOpenFirstMessage) {
                    needOpenFirstMessage = messageListResult.getSelectedItem() != null && mCurrentMessageItemEntity != null && messageListResult.getSelectedItem().getId() == mCurrentMessageItemEntity.getId();
                }

                if (needOpenFirstMessage && messageListResult.getSelectedItem() != null) {
                    // Skipped when the result carries no selected item.
                    openMessage(messageListResult.getSelectedItem());
                    // Scrolls the strip to the selected item's index; if its id is not in the
                    // list, the scroll position is left as it was.
                    final long selectedId = messageListResult.getSelectedItem().getId();
                    int position = 0;
                    for (MessageItemEntity entity : messageListResult.getItems()) {
                        if (entity.getId() == selectedId) {
                            mItemHolder.recyclerView.scrollToPosition(position);
                            break;
                        }
                        position++;
                    }
                }

                // Runs after the selection handling, so a newly added post overrides whatever was
                // opened above and the strip returns to its start.
                if (isNewPost) {
                    if (LOG) {
                        Logger.debug(TAG, "Need scroll post images recycler view to top, because you add new post photo");
                    }
                    openMessage(mPoseImagesPostsAdapter.getMessage(0));
                    mItemHolder.recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void onLoadFail(int loaderId, DataSet result, Exception ex) {

    }

    @Override
    public void onImagePostClick(ImageMessageItemEntity imageMessageItem) {
        openMessage(imageMessageItem);
    }

    @Override
    public void onClick(View v) {
        // Adding a photo opens the image picker for this pose. Adding a comment targets the
        // current post and is ignored while none is open.
        if (v.getId() == mItemHolder.addPost.getId()) {
            IntentNavigator.openPostImageSelect(getActivity(), mPoseId);
        } else if (mItemHolder.addComment != null && mItemHolder.addComment.getId() == v.getId()) {
            if (mCurrentMessageItemEntity != null) {
                onAddComment(mCurrentMessageItemEntity);
            }
        }
    }

    @Override
    public void onPoseImageClick(ImageEntity imageId) {
        // Only highlights the id in the strip; it does not call openMessage, so the shown photo
        // and comments stay the same.
        mPoseImagesPostsAdapter.setSelectedId(imageId.getId());
        mPoseImagesPostsAdapter.notifyDataSetChanged();
    }

    @Override
    public ImageMessageItemEntity getImageMessageItemEntity() {
        // May return null before any image post has been opened.
        return mCurrentMessageItemEntity;
    }

    @Override
    public void expandComment(MessageItemEntity item) {
        mReplyLoaderHelper.setParentToken(item.getToken(), true);
    }

    public void loadMoreComment(MessageItemEntity parentItem, MessageItemEntity lastItem) {

    }

    @BusEvent.Subscribe(type = "MESSAGE_SEND")
    public void onPracticeUpdated(BusEvent event) {
        if (event.resultCode == Activity.RESULT_OK) {
            final long messageId = event.bundleInput.getLong("id");
            final String parentToken = event.bundleInput.getString("parent_token");
            final int counter = event.bundleInput.getInt("counter");
            if (mForumAdapter != null && !StringUtils.isBlankOrNull(parentToken) && counter > 0) {
                mForumAdapter.updateCounter(messageId, parentToken, counter);
            }
        }
    }

    @Override
    public void onAddComment(MessageItemEntity item) {
        // For media type 0, the reply helper is also pointed at this item's token before the
        // comment dialog opens.
        if (item.getMediaType() == 0) {
            mReplyLoaderHelper.setParentToken(item.getToken());
        }

        // Signed-in users get the comment dialog with the stored Facebook name and id, which
        // default to empty strings. Otherwise a SEND_COMMENT pending share for this pose and token
        // is queued, and the host activity is asked to sign in.
        if (FacebookShareHelper.isSignedIn()) {
            FacebookShareHelper.showCommentDialog(getActivity(), item.getToken(), mPoseId,
                    PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_NAME, ""), PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_ID, ""));
        } else {
            PendingShare.getHolder().push(new PendingShare(PendingShare.ShareType.SEND_COMMENT, null, mPoseId, item.getToken()));
            mListener.onSignInToForum();
        }

    }

    @Override
    public void likeDislikeMessage(ImageMessageItemEntity message) {
        // Without a sign-in, the like is queued as a pending share. With one, the action follows
        // isILiked: a liked message is disliked and any other message is liked.
        if (!FacebookShareHelper.isSignedIn()) {
            PendingShare.getHolder().push(new PendingShare(PendingShare.ShareType.LIKE_PHOTO, null, message.getId()));
            mListener.onSignInToForum();
        } else if (message.isILiked()) {
            MessageBus.dislikeMessage(message.getId());
        } else {
            MessageBus.likeMessage(message.getId());
        }
    }

    /**
     * Implemented by the host activity to start the forum sign-in when an action needs one.
     */
    public static interface Listener {
        void onSignInToForum();
    }
}
