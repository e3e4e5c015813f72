/*
 * Loads practice pose media from a PracticeDataLoader for a fixed practice id and type, plus a
 * camera value that createLoader reads at each load. The practice id and type are final, so a
 * different practice needs a new helper. setCamera changes the camera for later loads. Register
 * and unregister methods for the bus are provided, but this class declares no subscribe handlers.
 */
package yoga.data.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;

import com.data.loader.LoaderParams;
import com.data.loader.ProviderLoader;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusMarker;
import yoga.data.item.PracticePoseMediaResult;
import yoga.data.provider.PracticeDataLoader;

@SuppressWarnings("boxing")
public class VideoLoaderHelper extends com.data.loader.DataLoader<PracticePoseMediaResult> implements BusMarker {
    public static final int PRACTICE = 1;
    public static final int LESSON = 2;
    private final int mType;
    /**
     * Starts at 0, so any load before setCamera sends camera 0.
     */
    private int mCamera = 0;
    private final long mPracticeId;
    private final PracticeDataLoader mDataProvider;

    public VideoLoaderHelper(long practiceId, int type,
            Context context, LoaderManager loaderManager, LoadListener dataHandler) {
        super(1, context, loaderManager, dataHandler);
        mType = type;
        mPracticeId = practiceId;
        mDataProvider = new PracticeDataLoader();
    }
    
    @Override
    protected Loader<PracticePoseMediaResult> createLoader(int id, LoaderParams params) {
        // The type argument from the constructor is sent unchanged under the type key.
        params.getBundle().putLong("practice_id", mPracticeId);
        params.getBundle().putInt("camera", mCamera);
        params.getBundle().putInt("type", mType);
        return new ProviderLoader<PracticePoseMediaResult>(mContext, mDataProvider, params);
    }

    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }

    /**
     * Takes effect on the next load. Changing it does not restart on its own.
     */
    public void setCamera(int camera) {
        mCamera = camera;
    }
}
