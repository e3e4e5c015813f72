/*
 * Loads one practice's details through a PracticeDetailLoader, using the practice id that
 * createLoader writes into the bundle. The id is 0 until setPracticeId is called, and a change
 * applies only to later loads. While registered, a successful PRACTICE_UPDATED event reloads only
 * for the matching id. A successful UPDATE_PRACTICES event reloads whatever practice is held.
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
import yoga.data.item.PracticeListResult;
import yoga.data.provider.PracticeDetailLoader;

@SuppressWarnings("boxing")
public class PracticeItemLoaderHelper extends com.data.loader.DataLoader<PracticeListResult> implements BusMarker {
    private final PracticeDetailLoader mDataProvider = new PracticeDetailLoader();
    private long mPracticeId;

    public PracticeItemLoaderHelper(Context context, LoaderManager loaderManager,
            LoadListener dataHandler) {
        // The constructor takes no practice id, so the caller must set one before the data can
        // refer to a real practice.
        super(6, context, loaderManager, dataHandler);
    }

    @Override
    protected Loader<PracticeListResult> createLoader(int id, LoaderParams params) {
        params.getBundle().putLong("practice_id", mPracticeId);
        return new ProviderLoader<PracticeListResult>(mContext, mDataProvider, params);
    }

    public void setPracticeId(long id) {
        mPracticeId = id;

    }

    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }
    
    @BusEvent.Subscribe(type = "PRACTICE_UPDATED")
    public void onPracticeUpdated(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            long id = evt.bundleOutput.getLong("practice_id");
            // Updates to other practices are ignored, so this detail view reloads only for its own
            // practice.
            if (mPracticeId == id) {
                restart();    
            }
        }
    }
    
    @BusEvent.Subscribe(type = "UPDATE_PRACTICES")
    public void onUpdatePractices(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            // Every successful UPDATE_PRACTICES event reloads, without comparing ids.
            restart();    
        }        
    }
}
