/*
 * Shows one image forum post through a data-bound layout: it loads the poster's avatar and the
 * large image, and marks the like button when the viewer liked the post. Like and comment taps,
 * and the token used for polling, all go through a ContainerListener that the host supplies with
 * setContainer. While the view is attached, a self-rescheduling runnable asks MessageBus for
 * recent forum messages on that token every 30 seconds, starting one second after attach or after
 * a new item is set. On tablets, setup rearranges the layout rules.
 */
package yoga.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.marqode.yogaplus.R;
import com.marqode.yogaplus.databinding.ViewPostPhotoBinding;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.bus.MessageBus;

public class PostPhotoView extends RelativeLayout {
    private static final String TAG = PostPhotoView.class.getSimpleName();
    private static final boolean LOG_ENABLED = AppSettings.DEBUG;
    ViewPostPhotoBinding binding;
    ContainerListener container;
    /**
     * The token is read from the container on every tick, so a new item or container takes effect
     * at the next refresh without restarting the chain.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            String token = "";
            if (PostPhotoView.this.container != null) {
                if (container.getImageMessageItemEntity() != null) {
                    token = container.getImageMessageItemEntity().getToken();
                }
            }
            // With no container, no item or a blank token, the request is skipped but the runnable
            // still reschedules itself.
            if (!StringUtils.isBlankOrNull(token)) {
                if (LOG_ENABLED) Logger.debug(TAG, "updating forum data " + token);
                MessageBus.getForumRecentMessages(token);
            }

            postDelayed(updateRunnable, 30 * 1000);
        }
    };

    public PostPhotoView(Context context) {
        super(context);
        setupViews(context);
    }

    public PostPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public PostPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling starts whenever the view is attached, even before any item is set; the runnable
        // copes with an empty token.
        startUpdatingData();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (LOG_ENABLED) Logger.debug(TAG, "STOP updating forum data");
        // Cancels the polling chain so no bus requests are sent while the view is detached.
        removeCallbacks(updateRunnable);
    }


    private void setupViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = ViewPostPhotoBinding.inflate(inflater, this, true);
        binding.progress.setVisibility(View.INVISIBLE);
        if(IntentNavigator.isTablet){
            // Converts 10 dp to pixels, rounding to nearest; at density 2.0 this gives 20.5, which
            // becomes 20 px.
            int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
            binding.postImage.setPadding(padding,0,padding,0);

            binding.mobileOnlyView.setVisibility(View.GONE);

            LayoutParams messageItemLayoutParameters = (LayoutParams) binding.messageContainer.getLayoutParams();
            // An anchor of 0 turns the BELOW rule off, so the message container no longer sits
            // under the view it was anchored to.
            messageItemLayoutParameters.addRule(RelativeLayout.BELOW, 0);
            binding.messageContainer.setLayoutParams(messageItemLayoutParameters);

            LayoutParams likeDislikeLayoutParameters = (LayoutParams) binding.addComment.getLayoutParams();
            // On tablets the comment button is pinned to the right edge, and the like button is
            // then placed to its left.
            likeDislikeLayoutParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            likeDislikeLayoutParameters.addRule(RelativeLayout.RIGHT_OF, 0);
            binding.addComment.setLayoutParams(likeDislikeLayoutParameters);

            LayoutParams addCommentLayoutParameters = (LayoutParams) binding.likeButton.getLayoutParams();
            addCommentLayoutParameters.addRule(RelativeLayout.LEFT_OF, R.id.add_comment);
            binding.likeButton.setLayoutParams(addCommentLayoutParameters);
        }

        // keep the image from growing wider than its first laid-out width
        binding.postImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = binding.postImage.getWidth();
                if (width > 0) {
                    // The first positive width becomes the image's maximum, so later content
                    // cannot make it wider than its first layout.
                    binding.postImage.setMaxWidth(width);
                }
                if (binding.postImage.getMaxWidth() > 0) {
                    // Removing a listener from an observer that is no longer alive throws
                    // IllegalStateException, hence the check before removal.
                    if (binding.postImage.getViewTreeObserver().isAlive()) {
                        binding.postImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    public void setImageMessageItem(final ImageMessageItemEntity imageMessageItem) {
        // Each new item starts with the progress view hidden; the image loader receives it and
        // decides when to show it.
        binding.progress.setVisibility(View.INVISIBLE);
        binding.setMessage(imageMessageItem);
        YogaApplication.getImageLoader().displayImage(ImageLoaderHelper.facebookPictureUrl(imageMessageItem.getFbId()), binding.userAvatar);
        ImageLoaderHelper.loadLargeMessageImage(YogaApplication.getAppContext(), binding.postImage, imageMessageItem, binding.progress);

        // The like icon reflects only the item's state when it is set; a like tap does not change
        // it here.
        if (imageMessageItem.isILiked()) {
            binding.likeButton.setImageResource(R.drawable.ic_forum_like_selected);
        } else {
            binding.likeButton.setImageResource(R.drawable.ic_forum_like);
        }

        binding.addComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container must already be set by the time the user taps, because these
                // handlers call it directly.
                container.onAddComment(imageMessageItem);
            }
        });

        binding.likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                container.likeDislikeMessage(imageMessageItem);
            }
        });
        // Restarts polling with a one-second delay so the new item's token is used right away
        // instead of at the next 30-second tick.
        startUpdatingData();
    }

    public void setContainer(ContainerListener container) {
        this.container = container;
    }

    public void startUpdatingData() {
        // The token is only used for the log line; the runnable reads it again when it runs.
        String token = "";
        if (container != null) {
            if (container.getImageMessageItemEntity() != null) {
                token = container.getImageMessageItemEntity().getToken();
            }
        }
        if (LOG_ENABLED) Logger.debug(TAG, "START updating forum data " + token);
        // Cancelling first keeps calls from attach and from setImageMessageItem from stacking into
        // several polling chains.
        removeCallbacks(updateRunnable);
        postDelayed(updateRunnable, 1000);
    }

    public interface ContainerListener {


        void onAddComment(MessageItemEntity messageItem);

        void likeDislikeMessage(ImageMessageItemEntity imageMessageItem);

        /**
         * Provides the item whose token the polling runnable uses; returning null simply stops
         * refresh requests.
         */
        ImageMessageItemEntity getImageMessageItemEntity();
    }
}
