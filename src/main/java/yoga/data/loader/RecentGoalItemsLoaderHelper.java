/*
 * Loads goal items from a GoalLoader, always with the recent_time flag set to true in the bundle.
 * It holds no ids or filters, so every load sends the same extra parameter. While registered, four
 * bus event types each call restart without checking resultCode or any id.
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
import yoga.data.item.GoalItemsResult;
import yoga.data.provider.GoalLoader;

public class RecentGoalItemsLoaderHelper extends com.data.loader.DataLoader<GoalItemsResult> implements BusMarker {
    private GoalLoader mDataProvider = new GoalLoader();
    
    public RecentGoalItemsLoaderHelper(Context context, LoaderManager loaderManager,
            LoadListener<GoalItemsResult> dataHandler) {
        super(15, context, loaderManager, dataHandler);
    }

    @Override
    protected Loader<GoalItemsResult> createLoader(int id, LoaderParams params) {
        // Set on every createLoader call. No setter can turn it off.
        params.getBundle().putBoolean("recent_time", true);
        return new ProviderLoader<GoalItemsResult>(mContext, mDataProvider, params);
    }

    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }
    
    @BusEvent.Subscribe(type = "UPDATE_GOAL_RECENT_TIME")
    public void onUpdateGoalRecentTime(BusEvent evt) {
        // Each of these handlers ignores the event's contents, so failed events also trigger a
        // reload.
        restart();
    }

    @BusEvent.Subscribe(type = "UPDATE_GOALS")
    public void onUpdateGoals(BusEvent evt) {
        restart();
    }

    @BusEvent.Subscribe(type = "GET_GOAL_CATEGORIES")
    public void onGetCategories(BusEvent evt) {
        restart();
    }

    @BusEvent.Subscribe(type = "GET_LESSONS")
    public void onGetLessons(BusEvent evt) {
        restart();
    }
}
