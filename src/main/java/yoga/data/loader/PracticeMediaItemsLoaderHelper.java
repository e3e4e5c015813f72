/*
 * Loads an image list for one practice through a PracticeMediaLoader, sending the practice id in
 * the bundle each time createLoader runs. Both constructors take the id and pass 5 to the base
 * class; the second also forwards a string key. setPracticeId changes the id for later loads only.
 * While registered, a successful PRACTICE_UPDATED event reloads when its practice id equals the
 * held one.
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
import yoga.data.item.ImageListResult;
import yoga.data.provider.PracticeMediaLoader;

public class PracticeMediaItemsLoaderHelper extends com.data.loader.DataLoader<ImageListResult> implements BusMarker {
    private final PracticeMediaLoader mDataProvider = new PracticeMediaLoader();
    private long mPracticeId;

    public PracticeMediaItemsLoaderHelper(Context context, LoaderManager loaderManager,
            LoadListener dataHandler, long practiceId) {
        super(5, context, loaderManager, dataHandler);
        mPracticeId = practiceId;
    }

    public PracticeMediaItemsLoaderHelper(String key, Context context, LoaderManager loaderManager, LoadListener dataHandler, long practiceId) {
        // The key goes to the DataLoader constructor that accepts one, and its meaning is decided
        // there.
        super(5, key, context, loaderManager, dataHandler);
        mPracticeId = practiceId;
    }

    @Override
    protected Loader<ImageListResult> createLoader(int id, LoaderParams params) {
        params.getBundle().putLong("practice_id", mPracticeId);
        // Each created loader receives the single PracticeMediaLoader made with the helper.
        return new ProviderLoader<ImageListResult>(mContext, mDataProvider, params);
    }

    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }

    public void setPracticeId(long practiceId) {
        mPracticeId = practiceId;
    }

    @BusEvent.Subscribe(type = "PRACTICE_UPDATED")
    public void onPracticeUpdated(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            long id = evt.bundleOutput.getLong("practice_id");
            // Updates to other practices, and unsuccessful ones, leave this list untouched.
            if (mPracticeId == id) {
                restart();    
            }
        }
    }
}
