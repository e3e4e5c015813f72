/*
 * Shows a pose's image posts in three lists, each backed by its own MessageImageAdapter: all
 * posts, the viewer's own posts, and a collapsible horizontal grid of other posts. Data arrives
 * through updateContainer, which spreads a MessageListResult's items, extra items and more items
 * across the three adapters. The view requests data through MessageBus calls keyed by mPoseId: a
 * repeating runnable refreshes recent and social posts, and scrolling the grid back to its first
 * item asks for more. A GET_POSES_POSTS bus event re-arms that request. Taps on the add buttons
 * and on images are passed on to an OnPostActionListener.
 */
package yoga.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.item.MessageListResult;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.ui.adapter.MessageImageAdapter;
import yoga.ui.util.ColumnCounts;
import yoga.util.Logger;
import yoga.util.bus.MessageBus;

public class PoseImagesPostsView extends RelativeLayout implements View.OnClickListener, BusMarker, MessageImageAdapter.OnImagePostClickListener {
    private static final String TAG = PoseImagesPostsView.class.getSimpleName();
    private static final boolean LOG = AppSettings.DEBUG;
    /**
     * Length in milliseconds of both the expand and the collapse height animations.
     */
    private static final long AMIN_DURATION = 500;
    private ViewHolder mViewHolder;
    private MessageImageAdapter mAllImagesAdapter;
    private MessageImageAdapter mMyImagesAdapter;
    private MessageImageAdapter mOtherImagesAdapter;
    /**
     * True while the all-posts list is shown and the others grid is collapsed; onClick flips it
     * and swaps which containers are visible.
     */
    private boolean isHiddenMode = true;
    private long mPoseId;
    /**
     * Pixel height that expand grows to and collapse shrinks from, computed once in init.
     */
    private int mOtherPosesViewHeight;

    private OnPostActionListener mListener;
    /**
     * Guards the load-more request so repeated onScrolled calls at position 0 send only one
     * request until onGetPosesPosts clears the flag.
     */
    private boolean mInLoadingMore = false;
    /**
     * Refreshes recent posts and social data for the current pose, then re-posts itself, so it
     * keeps running every 30 seconds until removeCallbacks cancels it.
     */
    private Runnable updatingPostsRunnable = new Runnable() {
        @Override
        public void run() {
            // A zero or unset pose id skips the requests but still keeps the schedule alive, so
            // polling starts working as soon as setPoseId gives a real id.
            if (mPoseId > 0) {
                MessageBus.getPoseRecentPosts(mPoseId);
                MessageBus.getSocialPostsData(mPoseId);
            }

            postDelayed(updatingPostsRunnable, 30 * 1000);
        }
    };

    public PoseImagesPostsView(Context context) {
        super(context);
        init(context, null);
    }

    public PoseImagesPostsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is inflated and mViewHolder stays null, so the bus and
        // click wiring below never runs there.
        if (this.isInEditMode()) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_pose_images_posts, this, true);
        // Must come after inflate, because the ViewHolder constructor looks up its child views
        // with findViewById on this layout.
        mViewHolder = new ViewHolder();

        LinearLayoutManager allPostsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mViewHolder.allRecyclerView.setLayoutManager(allPostsLayoutManager);
        mAllImagesAdapter = new MessageImageAdapter(this, false);
        mViewHolder.allRecyclerView.setAdapter(mAllImagesAdapter);
        mViewHolder.allRecyclerView.setHorizontalFadingEdgeEnabled(true);

        LinearLayoutManager myPostsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mViewHolder.myRecyclerView.setLayoutManager(myPostsLayoutManager);
        mMyImagesAdapter = new MessageImageAdapter(this, false);
        mViewHolder.myRecyclerView.setAdapter(mMyImagesAdapter);
        mViewHolder.myRecyclerView.setHorizontalFadingEdgeEnabled(true);

        // The span count from ColumnCounts gives the number of rows in this horizontal grid, since
        // a horizontal GridLayoutManager lays its spans out vertically.
        GridLayoutManager otherPostLayoutManager = new GridLayoutManager(getContext(), ColumnCounts.getPoseImagesPostsCount());
        otherPostLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mViewHolder.otherRecyclerView.setLayoutManager(otherPostLayoutManager);
        mOtherImagesAdapter = new MessageImageAdapter(this, false);
        mViewHolder.otherRecyclerView.setAdapter(mOtherImagesAdapter);
        mViewHolder.otherRecyclerView.setHorizontalFadingEdgeEnabled(true);

        mViewHolder.showHideButton.setOnClickListener(this);
        mViewHolder.addPostsButton.setOnClickListener(this);
        mViewHolder.addPostsButtonAlt.setOnClickListener(this);

        mViewHolder.otherRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An empty grid has no first visible item to test, so no load-more request is
                // sent.
                if (mOtherImagesAdapter.getItemCount() == 0) return;

                // The cast works because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) mViewHolder.otherRecyclerView.getLayoutManager();
                // Reaching the first item of the grid, rather than the last, is what triggers
                // loading more; the flag stops a second request while one is pending.
                if (layoutManager.findFirstVisibleItemPosition() == 0 && !mInLoadingMore) {
                    if (LOG) Logger.debug(TAG, "start loading more mPoseId=" + mPoseId);
                    mInLoadingMore = true;
                    MessageBus.getPosePosts(mPoseId, true);
                }
            }
        });

        // Grid height plus twice the title text size dimension; for example 300 px plus 2 × 20 px
        // gives a 340 px target.
        mOtherPosesViewHeight = getResources().getDimensionPixelOffset(R.dimen.forum_others_list_height)
                + getResources().getDimensionPixelOffset(R.dimen.forum_title_text_size) * 2;
        // Starts collapsed to match isHiddenMode being true.
        mViewHolder.otherContainer.setVisibility(GONE);

    }

    /**
     * Grows the view from 1 px to mOtherPosesViewHeight over AMIN_DURATION, then leaves it at
     * WRAP_CONTENT so its final size follows its content.
     */
    public void expand(final View view) {
        final int targetHeight = mOtherPosesViewHeight;
        // The height is reset before showing the view, so it starts small even after an earlier
        // collapse left it at a partial height.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height scales linearly with animation progress; with a 340 px target, progress
                // 0.5 gives 170 px, and only the final frame switches to WRAP_CONTENT.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
                if (interpolatedTime == 1) {
                    view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(AMIN_DURATION);
        view.startAnimation(a);
    }

    /**
     * Shrinks the view from mOtherPosesViewHeight toward zero, then hides it; it starts from the
     * fixed target height, not the view's current height.
     */
    public void collapse(final View view) {
        final int initialHeight = mOtherPosesViewHeight;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The final frame hides the view instead of setting a zero height, so it takes
                    // no space once collapsed.
                    view.setVisibility(View.GONE);
                } else {
                    // With a 340 px start, progress 0.25 gives 340 − 85 = 255 px.
                    int resultHeight = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.getLayoutParams().height = resultHeight;
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(AMIN_DURATION);
        view.startAnimation(a);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.isInEditMode()) {
            // Registers this view's @BusEvent.Subscribe methods, such as onGetPosesPosts, for as
            // long as it is attached.
            Bus.subscribe(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the polling chain so the runnable does not keep sending bus requests after the
        // view is gone.
        removeCallbacks(updatingPostsRunnable);
        Bus.unSubscribe(this);
    }

    public void startUpdatingPosts() {
        if (LOG) Logger.debug(TAG, "START updating post data " + mPoseId);
        // Cancelling first keeps repeated start calls from creating parallel polling chains; the
        // first refresh runs after 30 seconds, not at once.
        removeCallbacks(updatingPostsRunnable);
        postDelayed(updatingPostsRunnable, 30 * 1000);
    }

    public void stopUpdatingPosts() {
        if (LOG) Logger.debug(TAG, "STOP updating post data " + mPoseId);
        removeCallbacks(updatingPostsRunnable);
    }

    /**
     * Used by the polling runnable, the load-more request and the match in onGetPosesPosts; it
     * does not fetch anything by itself.
     */
    public void setPoseId(long poseId) {
        this.mPoseId = poseId;
    }

    /**
     * The adapters store whatever lists the result holds; the all-posts list is shown once the
     * count reaches 1 but is never hidden here.
     */
    public void updateContainer(MessageListResult result) {

        boolean scrollToTop = false;
        // Both lists must be non-empty to compare first items, so the first load never triggers
        // the scroll.
        if (mAllImagesAdapter.getItemCount() > 0 && result.getItems().size() > 0) {
            MessageItemEntity oldFirstMessage = mAllImagesAdapter.getMessage(0);
            MessageItemEntity newFirstMessage = (MessageItemEntity) result.getItems().get(0);
            // a new image post at the top of the list
            if (newFirstMessage.getMessageType() == 0) {
                // A differing id at index 0 for a message of type 0 means a new post now heads the
                // list, so both horizontal lists jump back to the start.
                if (oldFirstMessage.getId() != newFirstMessage.getId()) {
                    scrollToTop = true;
                }
            }
        }
        mAllImagesAdapter.setMessages(result.getItems());
        mAllImagesAdapter.notifyDataSetChanged();
        if (result.getCount() >= 1) {
            mViewHolder.allRecyclerView.setVisibility(View.VISIBLE);
        }

        mMyImagesAdapter.setMessages(result.getExtraItems());
        mMyImagesAdapter.notifyDataSetChanged();

        // The grid receives the result's more items, the list that scrolling to the start asks to
        // extend.
        mOtherImagesAdapter.setMessages(result.getMoreItems());
        mOtherImagesAdapter.notifyDataSetChanged();

        if (scrollToTop) {
            if (LOG) {
                Logger.debug(TAG, "Need scroll post images recycler view to top, because you add new post photo");
            }
            mViewHolder.allRecyclerView.scrollToPosition(0);
            mViewHolder.myRecyclerView.scrollToPosition(0);

        }
    }

    public void setListener(OnPostActionListener mListener) {
        this.mListener = mListener;
    }

    @SuppressWarnings("unused")
    @BusEvent.Subscribe(type = "GET_POSES_POSTS")
    public void onGetPosesPosts(final BusEvent busEvent) {
        // Only a load-more reply for the pose this view shows re-arms loading; replies for other
        // poses or plain loads are ignored.
        final boolean isLoadingMore = busEvent.bundleOutput.getBoolean("load_more", false);
        final long poseId = busEvent.bundleOutput.getLong("pose_id");
        if ((poseId == mPoseId) && isLoadingMore) {
            if (LOG) Logger.debug(TAG, "stop loading more mPoseId=" + mPoseId);
            // The one-second delay keeps onScrolled, which may still report position 0 while the
            // new items settle, from firing another request at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInLoadingMore = false;
                }
            }, 1000);
        }
    }

    /**
     * Lets a host fold the others grid without touching isHiddenMode or the arrow icon.
     */
    public void collapse() {
        collapse(mViewHolder.otherContainer);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mViewHolder.showHideButton.getId()) {
            // Leaving hidden mode swaps the all-posts list for the viewer's own list, animates the
            // grid open and flips the arrow to point up; the else branch reverses each step.
            if (isHiddenMode) {
                isHiddenMode = false;
                mViewHolder.allContainer.setVisibility(View.GONE);
                mViewHolder.myContainer.setVisibility(View.VISIBLE);
                expand(mViewHolder.otherContainer);
                mViewHolder.showHideButton.setImageResource(R.drawable.ic_pose_images_posts_up);
            } else {
                isHiddenMode = true;
                mViewHolder.allContainer.setVisibility(View.VISIBLE);
                mViewHolder.myContainer.setVisibility(View.GONE);
                collapse(mViewHolder.otherContainer);
                mViewHolder.showHideButton.setImageResource(R.drawable.ic_pose_images_posts_down);
            }
        } else if (v.getId() == mViewHolder.addPostsButton.getId() || v.getId() == mViewHolder.addPostsButtonAlt.getId()) {
            if (LOG) Logger.debug(TAG, "On add post btn click");
            if (mListener != null) {
                mListener.onAddPostClickListener();
            }
        }
    }


    @Override
    public void onImagePostClick(ImageMessageItemEntity imageMessageItem) {
        if (mListener != null) {
            mListener.onImagePostClick(imageMessageItem);
        }
    }

    /**
     * Implemented by the host to react to add-post taps and image taps coming from any of the
     * three lists.
     */
    public interface OnPostActionListener {
        void onAddPostClickListener();

        void onImagePostClick(ImageMessageItemEntity imageMessageItem);
    }

    /**
     * Holds the child views of the inflated layout so they are looked up once, in init.
     */
    private class ViewHolder {
        private final RecyclerView allRecyclerView;
        private final RecyclerView myRecyclerView;
        private final RecyclerView otherRecyclerView;
        private final ImageView showHideButton;
        private final View allContainer;
        private final View myContainer;
        private final View addPostsButton;
        private final View addPostsButtonAlt;
        private final View otherContainer;
        private final CustomTextView plusText;
        private final CustomTextView plusTextAlt;

        public ViewHolder() {
            allRecyclerView = findViewById(R.id.all_recycler_view);
            myRecyclerView = findViewById(R.id.my_recycler_view);
            otherRecyclerView = findViewById(R.id.other_recycler_view);
            showHideButton = findViewById(R.id.show_hide);
            allContainer = findViewById(R.id.all_container);
            myContainer = findViewById(R.id.my_container);
            addPostsButton = findViewById(R.id.add_posts);
            addPostsButtonAlt = findViewById(R.id.add_posts1);
            otherContainer = findViewById(R.id.other_container);
            plusText = findViewById(R.id.plus_text);
            plusTextAlt = findViewById(R.id.plus_text1);
        }

    }
}
