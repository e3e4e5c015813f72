/*
 * Loads pose items for the entity id held in mEntityId through a PracticePoseLoader, together with
 * a type and a goal id. createLoader copies these three values into the bundle at load time, so
 * setPracticeId affects only the next load. While registered, four bus events that carry a
 * practice id reload when that id equals mEntityId. The add and delete events do this whatever
 * their resultCode, while PRACTICE_UPDATED and LIKE_PRACTICE require RESULT_OK.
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
import yoga.config.AppSettings;
import yoga.data.item.PracticePoseItemsResult;
import yoga.data.provider.PracticePoseLoader;
import yoga.util.Logger;

@SuppressWarnings("boxing")
public class PracticePoseItemsLoaderHelper extends com.data.loader.DataLoader<PracticePoseItemsResult> implements BusMarker {
    private static final String TAG = PracticePoseItemsLoaderHelper.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;
    private long mEntityId;
    private final PracticePoseLoader mDataProvider;
    private final int mType;
    private long mGoalId;

    public PracticePoseItemsLoaderHelper(long entityId, int type, Context context,
            LoaderManager loaderManager, LoadListener dataHandler) {
        // Both constructors pass the same number 4. The second differs only in also setting
        // mGoalId.
        super(4, context, loaderManager, dataHandler);
        mEntityId = entityId;
        mType = type;
        mDataProvider = new PracticePoseLoader();
    }

    public PracticePoseItemsLoaderHelper(long entityId, int type, Context context,
            LoaderManager loaderManager, LoadListener dataHandler, long goalId) {
        super(4, context, loaderManager, dataHandler);
        mEntityId = entityId;
        mType = type;
        mDataProvider = new PracticePoseLoader();
        // With the other constructor mGoalId stays 0, and createLoader still sends that 0 as
        // goal_id.
        mGoalId = goalId;
    }
    
    @Override
    protected Loader<PracticePoseItemsResult> createLoader(int id, LoaderParams params) {
        // The entity id is sent under the practice_id key, the same key the bus handlers read back
        // from events.
        params.getBundle().putLong("practice_id", mEntityId);
        params.getBundle().putInt("type", mType);
        params.getBundle().putLong("goal_id", mGoalId);
       
        return new ProviderLoader<PracticePoseItemsResult>(mContext, mDataProvider, params);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }

    public void setPracticeId(long practiceId) {
        mEntityId = practiceId;
    }

    @BusEvent.Subscribe(type = "ADD_POSE_TO_PRACTICE")
    public void addPoseToPractice(BusEvent evt) {
        long resultPoseInPracticeId = evt.bundleOutput.getLong("practice_id");
        if (LOG) {
            Logger.debug(TAG, "addPoseToPractice loader entityId "+mEntityId+", added in "+resultPoseInPracticeId);
        }
        // The event id is compared with mEntityId regardless of mType. No resultCode check is
        // made, so any add event for this id triggers restart.
        if (mEntityId == resultPoseInPracticeId) {
            restart();
        }
    }

    @BusEvent.Subscribe(type = "DELETE_POSE_FROM_PRACTICE")
    public void deletePoseFromPractice(BusEvent evt) {
        long resultPoseInPracticeId = evt.bundleOutput.getLong("practice_id");
        if (LOG) {
            Logger.debug(TAG, "deletePoseFromPractice loader entityId "+mEntityId+", added in "+resultPoseInPracticeId);
        }
        if (mEntityId == resultPoseInPracticeId) {
            // Mirrors the add handler: a delete event for this id reloads whatever its resultCode.
            restart();
        }
    }
    
    @BusEvent.Subscribe(type = "PRACTICE_UPDATED")
    public void updatePractice(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            long resultPracticeId = evt.bundleOutput.getLong("practice_id");
            if (LOG) {
                Logger.debug(TAG, "Practice update "+resultPracticeId+" current is "+mEntityId);
            }
            // Only a successful update to the held id reloads. Others are logged in debug builds
            // and then ignored.
            if (mEntityId == resultPracticeId) {
                restart();
            }
        }
    }
    
    @BusEvent.Subscribe(type = "LIKE_PRACTICE")
    public void likePractice(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            long resultPracticeId = evt.bundleOutput.getLong("practice_id");
            if (LOG) {
                Logger.debug(TAG, "Practice update "+resultPracticeId+" current is "+mEntityId);
            }
            // A like reloads only when it succeeds and names the same id.
            if (mEntityId == resultPracticeId) {
                restart();
            }
        }
    }
}
