/*
 * Loads the goal items of one category through a GoalLoader provider. The category id in mCatId is
 * copied into the load parameters each time a loader is created. The bus events for goals, goal
 * categories and lessons all restart the load, each logged in debug builds. The helper must be
 * registered on the bus to receive them.
 */
package yoga.data.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;

import com.data.loader.DataLoader;
import com.data.loader.LoaderParams;
import com.data.loader.ProviderLoader;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.item.GoalItemsResult;
import yoga.data.provider.GoalLoader;
import yoga.util.Logger;

public class GoalItemsLoaderHelper extends DataLoader<GoalItemsResult> implements BusMarker {

    /**
     * Holds -1 until setCategoryId is called; that value is what the provider receives if nothing
     * is set.
     */
    private long mCatId = -1;
    private GoalLoader mDataProvider = new GoalLoader();
    /**
     * Debug logging is enabled only in debug builds.
     */
    private final static boolean LOG = AppSettings.isDebugBuild;
    private final static String TAG = GoalItemsLoaderHelper.class.getSimpleName();

    public GoalItemsLoaderHelper(Context context, LoaderManager manager,
            LoadListener<GoalItemsResult> listener) {
        // Loader id 11 identifies this loader within the given LoaderManager.
        super(11, context, manager, listener);
    }

    @Override
    protected Loader<GoalItemsResult> createLoader(int id, LoaderParams params) {
        // pass in the needed parameters
        params.getBundle().putLong("category_id", mCatId);
        // The category id is read here, at creation time, so later changes reach the provider only
        // through a new loader.
        return new ProviderLoader<>(mContext, mDataProvider, params);
    }

    public void registerEventListener() {
        Bus.subscribe(this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe(this);
    }

    /**
     * Goal updates, goal-category gets and lesson gets each restart the loader the same way; only
     * the log text differs.
     */
    @BusEvent.Subscribe(type = "UPDATE_GOALS")
    public void onUpdateGoals(BusEvent event) {
        if (LOG) {
            Logger.debug(TAG, "onUpdateGoals restart loader");
        }
        restart();
    }

    @BusEvent.Subscribe(type = "GET_GOAL_CATEGORIES")
    public void onGetCategories(BusEvent event) {
        if (LOG) {
            Logger.debug(TAG, "onGetCategories restart loader");
        }
        restart();
    }

    @BusEvent.Subscribe(type = "GET_LESSONS")
    public void onGetLessons(BusEvent event) {
        if (LOG) {
            Logger.debug(TAG, "onGetLessons restart loader");
        }
        restart();
    }

    /**
     * Only stores the id and does not restart; it takes effect the next time createLoader runs.
     */
    public void setCategoryId(long catId) {
        mCatId = catId;
    }
}
