/*
 * Loads the detail data for one pose through a PoseDetailLoader, and reloads it when the bus
 * reports a change to that same pose. createLoader copies the current pose id and sex into the
 * loader bundle each time it runs, so setPoseId and setSex only affect loads started afterwards.
 * Bus handlers receive events only between registerEventListener and unregisterEventListener. Each
 * of the two update handlers compares the pose id in the event with mPoseId before it calls
 * restart.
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
import yoga.config.AppSettings;
import yoga.data.item.PoseDetailsResult;
import yoga.data.provider.PoseDetailLoader;
import yoga.util.Logger;

@SuppressWarnings("boxing")
public class PoseDataLoaderHelper extends com.data.loader.DataLoader<PoseDetailsResult> implements BusMarker {
    private static final String TAG = PoseDataLoaderHelper.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;
    private long mPoseId;
    private final PoseDetailLoader mDataProvider;
    private int mSex;

    public PoseDataLoaderHelper(long poseId, int sex, Context context,
            LoaderManager loaderManager, LoadListener dataHandler, int excludeCount) {
        // Offsetting by excludeCount lets instances pass different numbers to the base class: an
        // excludeCount of 2 gives 1005, while the shorter constructor always passes 3.
        super(excludeCount + 1003, context, loaderManager, dataHandler);
        mPoseId = poseId;
        mSex = sex;
        mDataProvider = new PoseDetailLoader();
    }

    public PoseDataLoaderHelper(long poseId, int sex, Context context, LoaderManager loaderManager, LoadListener dataHandler) {
        super(3, context, loaderManager, dataHandler);
        mPoseId = poseId;
        mSex = sex;
        mDataProvider = new PoseDetailLoader();

    }
    
    @Override
    protected Loader<PoseDetailsResult> createLoader(int id, LoaderParams params) {
        // The values are read here at load time, not at construction, so later setter calls are
        // picked up by the next load.
        params.getBundle().putLong("pose_id", mPoseId);
        params.getBundle().putInt("sex", mSex);
        return new ProviderLoader<PoseDetailsResult>(mContext, mDataProvider, params);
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

    public void setPoseId(long poseId) {
        mPoseId = poseId;
        // Switching pose resets the sex to 0. Call setSex after setPoseId, not before, or its
        // value is overwritten.
        mSex = 0;
    }

    public void setSex(int sex) {
        mSex = sex;
    }
    
    @BusEvent.Subscribe(type = "POSES_UPDATED")
    public void onPoseUpdated(BusEvent evt) {
        long updatedPoseId = evt.bundleOutput.getLong("pose_id");
        if (LOG) {
            Logger.debug(TAG, "Current pose id "+mPoseId+", updated "+updatedPoseId);
        }
        // Neither handler checks evt.resultCode, so any event carrying this pose id triggers a
        // reload. Events for other poses are ignored.
        if (mPoseId == updatedPoseId) {
            restart();
        }
    }
    
    @BusEvent.Subscribe(type = "POSES_IMAGE_UPDATED")
    public void onPoseImageUpdated(BusEvent evt) {
        long updatedPoseId = evt.bundleOutput.getLong("pose_id");
        int sex = evt.bundleOutput.getInt("sex");
        if (LOG) {
            Logger.debug(TAG, "Current pose id "+mPoseId+", updated "+updatedPoseId);
        }
        if (mPoseId == updatedPoseId) {
            // The sex from the event replaces the current one only when the pose matches, so the
            // reload uses the value the event carried.
            mSex = sex;
            restart();
        }        
    }
}
