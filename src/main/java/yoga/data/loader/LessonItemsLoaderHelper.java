/*
 * Loads the lesson items of one goal through a LessonLoader provider. The goal id is copied into
 * the load parameters each time a loader is created. The loader restarts on lesson update and get
 * events while it is subscribed on the bus.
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
import yoga.data.item.LessonItemsResult;
import yoga.data.provider.LessonLoader;

public class LessonItemsLoaderHelper extends DataLoader<LessonItemsResult> implements BusMarker {

	private long mGoalId;
	private LessonLoader mDataProvider;

	public LessonItemsLoaderHelper(Context mContext, LoaderManager mManager,
			LoadListener<LessonItemsResult> listener, long goalId) {
		// Loader id 12 identifies this loader within the given LoaderManager.
		super(12, mContext, mManager, listener);
		
		mGoalId = goalId;
		mDataProvider = new LessonLoader();
	}

	@Override
	protected Loader<LessonItemsResult> createLoader(int id, LoaderParams params) {
		// pass in the needed parameters
		params.getBundle().putLong("goal_id", mGoalId);
		// The goal_id entry is set just before the provider gets the parameters, so it carries
		// whatever mGoalId holds at creation.
		return new ProviderLoader<LessonItemsResult>(mContext, mDataProvider, params);
	}

	/**
	 * Stores the id without restarting; it applies the next time createLoader runs.
	 */
	public void setGoalId(long goalId) {
		this.mGoalId = goalId;
	}

	public void registerEventListener() {
		Bus.subscribe(this);
	}

	public void unregisterEventListener() {
		Bus.unSubscribe(this);
	}

	/**
	 * Updated and fetched lessons both restart the loader.
	 */
	@BusEvent.Subscribe(type = "UPDATE_LESSONS")
	public void onUpdateLessons(BusEvent event) {
		restart();
	}

	@BusEvent.Subscribe(type = "GET_LESSONS")
	public void onGetLessons(BusEvent event) {
		restart();
	}
}
