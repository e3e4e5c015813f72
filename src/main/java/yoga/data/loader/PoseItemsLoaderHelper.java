/*
 * Loads a pose list from a PoseListLoader, filtered and positioned by level, type, favorite,
 * practice and neighbouring pose ids. The setters only change fields. createLoader copies all
 * eight values into the bundle when a load starts, so a change takes effect on the next load or
 * restart. The sort methods instead change the single PoseListLoader instance that every created
 * ProviderLoader receives. While registered, the helper reloads the list for any POSES_UPDATED
 * event, whatever pose the event names.
 */
package yoga.data.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;

import com.data.loader.LoaderParams;
import com.data.loader.ProviderLoader;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.data.item.PoseItemsResult;
import yoga.data.provider.PoseListLoader;

public class PoseItemsLoaderHelper extends com.data.loader.DataLoader<PoseItemsResult> implements BusMarker {
    public static final int LIST = 1;
    public static final int GRID = 2;
    public static final int POSE = 1;
    public static final int PRACTICE = 2;
    
    /**
     * Stays 0 until setViewType is called, and createLoader sends that 0 as view_type.
     */
    private int mViewType;
    private final int mSourceType;
    private long mLevelId;
    private long mTypeId;
    private long mPrevPoseId;
    private long mNextPoseId;
    private int mFavorite;
    private long mPracticeId;
    private final PoseListLoader mDataProvider;

    public PoseItemsLoaderHelper(int sourceType, long levelId, long goalId, int favorite,
            long practiceId, Context context, LoaderManager loaderManager,
            LoadListener dataHandler) {
        super(2, context, loaderManager, dataHandler);
        mSourceType = sourceType;
        mLevelId = levelId;
        // The goalId argument is stored as the type id and sent under the type_id key.
        mTypeId = goalId;
        mFavorite = favorite;
        mPracticeId = practiceId;
        mDataProvider = new PoseListLoader();
    }
    
    @Override
    protected Loader<PoseItemsResult> createLoader(int id, LoaderParams params) {
        // Source type is fixed at construction. The other values here can change through setters
        // between loads.
        params.getBundle().putInt("source_type", mSourceType);
        params.getBundle().putLong("next_pose_id", mNextPoseId);
        params.getBundle().putLong("prev_pose_id", mPrevPoseId);
        params.getBundle().putLong("type_id", mTypeId);
        params.getBundle().putLong("level_id", mLevelId);        
        params.getBundle().putLong("practice_id", mPracticeId);
        params.getBundle().putInt("favorite", mFavorite);
        params.getBundle().putInt("view_type", mViewType);
        return new ProviderLoader<PoseItemsResult>(mContext, mDataProvider, params);
    }

    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }
    
    public void setFavorite(int favorite) {
        mFavorite = favorite;
    }

    public void setLevelId(long levelId) {
        mLevelId = levelId;    
    }

    public void setTypeId(long typeId) {
        mTypeId = typeId;
    }

    public void setNextPoseId(long poseId) {
        mNextPoseId = poseId;
    }

    public void setPrevPoseId(long poseId) {
        mPrevPoseId = poseId;
    }
    
    public void setPracticeId(long practiceId) {
        mPracticeId = practiceId;
    }
    
    /**
     * Sorting by name also resets mLevelId to 0, so the next load sends level_id 0 until
     * setLevelId is called again.
     */
    public void setSortByName() {
        mLevelId = 0;
        mDataProvider.clearSortOrder();    
    }

    public void setSortByLevel() {
        mDataProvider.sortByLevel();    
    }

    public void setSortByOrder() {
        mDataProvider.sortByPoseOrder();    
    }
    
    /**
     * Returns true when either neighbour id differs from the stored one, or when both stored ids
     * are still 0. Example: with stored prev 5 and next 7, the arguments (5, 7) give false and (5,
     * 8) give true. With stored (0, 0), even (0, 0) gives true. The method does not store the new
     * ids; setPrevPoseId and setNextPoseId do that.
     */
    public boolean needReload(long prevPose, long nextPose) {
        return (mPrevPoseId != prevPose || mNextPoseId != nextPose || (mPrevPoseId == 0 && mNextPoseId == 0));
    }
    
    @BusEvent.Subscribe(type = "POSES_UPDATED")
    public void onPoseUpdated(BusEvent evt) {
        // Reloads for every POSES_UPDATED event without reading its pose id or resultCode.
        restart();
    }
}
