/*
 * Loads the type pairs used for pose filtering through a PoseFilterLoader provider. It reloads
 * when the bus reports that types or levels have changed, for as long as the helper is subscribed.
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
import yoga.data.item.TypePairsResult;
import yoga.data.provider.PoseFilterLoader;

public class FilterDataLoaderHelper extends DataLoader<TypePairsResult> implements BusMarker {
	private final PoseFilterLoader mDataProvider;

	public FilterDataLoaderHelper(Context context, LoaderManager manager,
			DataLoader.LoadListener listener) {
		// Loader id 8 identifies this loader within the given LoaderManager.
		super(8, context, manager, listener);

		// create the internal data provider
		mDataProvider = new PoseFilterLoader();
	}

	/**
	 * No extra parameters are added; the provider receives params as passed in.
	 */
	@Override
	protected Loader<TypePairsResult> createLoader(int id, LoaderParams params) {
		return new ProviderLoader<TypePairsResult>(mContext, mDataProvider, params);
	}

    public void registerEventListener() {
        Bus.subscribe(this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe(this);
    }


    /**
     * Either a types update or a levels update restarts the loader.
     */
    @BusEvent.Subscribe(type = "UPDATE_TYPES")
    public void onTypesUpdate(BusEvent event) {
        restart();
    }

    @BusEvent.Subscribe(type = "UPDATE_LEVELS")
    public void onLevelsUpdate(BusEvent event) {
        restart();
    }
}
