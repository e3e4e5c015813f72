/*
 * Loads a MessageListResult of posts for a pose, and optionally for a post, through a
 * MessageLoader provider. Neither constructor takes the ids, so mPoseId and mPostId stay 0 until
 * setPoseId and setPostId are called. createLoader writes both ids into the bundle on every load.
 * While the helper is registered, four bus event types trigger restart, but only when their
 * resultCode is RESULT_OK and the ids they carry match the held ones.
 */
package yoga.data.loader;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;

import com.data.loader.LoaderParams;
import com.data.loader.ProviderLoader;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.data.item.MessageListResult;
import yoga.data.provider.MessageLoader;

public class PoseImagesPostsLoaderHelper extends com.data.loader.DataLoader<MessageListResult> implements BusMarker {
    private MessageLoader mDataProvider = new MessageLoader();
    private long mPoseId;
    private long mPostId;

    public PoseImagesPostsLoaderHelper(Context context, LoaderManager loaderManager,
            LoadListener<MessageListResult> dataHandler, int excludeCount) {
        // excludeCount shifts the number passed to the base class: 1 gives 2014. The
        // three-argument constructor passes 13 instead.
        super(excludeCount + 2013, context, loaderManager, dataHandler);
    }
    
    public PoseImagesPostsLoaderHelper(Context context, LoaderManager loaderManager, LoadListener<MessageListResult> dataHandler) {
        super(13, context, loaderManager, dataHandler);
    }

    @Override
    protected Loader<MessageListResult> createLoader(int id, LoaderParams params) {
        params.getBundle().putLong("pose_id", mPoseId);
        params.getBundle().putLong("post_id", mPostId);
        // Every created loader receives the single MessageLoader instance made with the helper.
        return new ProviderLoader<MessageListResult>(mContext, mDataProvider, params);
    }

    public void setPoseId(long poseId) {
        mPoseId = poseId;
    }

    public void setPostId(long postId) {
        mPostId = postId;
    }

    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }

    @BusEvent.Subscribe(type = "GET_POSES_POSTS")
    public void onPoseMessagesUpdated(BusEvent evt) {
        // Only successful results count. Any other resultCode leaves restart uncalled.
        if (evt.resultCode == Activity.RESULT_OK) {
            long poseId = evt.bundleOutput.getLong("pose_id");
            if (mPoseId == poseId) {
                restart();
            }
        }
    }

    @BusEvent.Subscribe(type = "GET_NOT_EXIST_POSES_POSTS")
    public void onGetNotExistPosesPosts(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            long poseId = evt.bundleOutput.getLong("pose_id");
            if (mPoseId == poseId) {
                restart();
            }
        }
    }

    @BusEvent.Subscribe(type = "POST_UPDATED")
    public void onPostUpdated(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            long postId = evt.bundleOutput.getLong("post_id");
            long poseId = evt.bundleOutput.getLong("pose_id");
            // A match on either id is enough. With a held pose 4 and post 0, an event with post 9
            // and pose 4 reloads through the pose. With a held pose 2 and post 9, the same event
            // reloads through the post. A helper whose post id was never set also matches any
            // event carrying post id 0.
            if (mPostId == postId || mPoseId == poseId) {
                restart();
            }
        }
    }

    @BusEvent.Subscribe(type = "GET_SOCIAL_POSTS_DATA")
    public void getSocialPostsData(BusEvent evt) {
        // Uses the same pose-only match as the two GET handlers above it.
        if (evt.resultCode == Activity.RESULT_OK) {
            long poseId = evt.bundleOutput.getLong("pose_id");
            if (mPoseId == poseId) {
                restart();
            }
        }
    }
}
