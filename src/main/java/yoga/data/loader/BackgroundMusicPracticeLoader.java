/*
 * Loads background music track lists through a MusicTrackLoader provider. It tells the provider
 * whether to include all tracks. When bus events report downloaded or updated music, it reloads;
 * an event about downloading a bought track reloads it only in all-tracks mode.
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
import yoga.data.item.ItemListResult;
import yoga.data.provider.MusicTrackLoader;

public class BackgroundMusicPracticeLoader extends DataLoader<ItemListResult> implements BusMarker {

    private final MusicTrackLoader mDataProvider;
    /**
     * Fixed at construction and put into each load's parameters, so one helper always loads the
     * same kind of list.
     */
    private final boolean mAllTracks;

    public BackgroundMusicPracticeLoader(boolean allItems, Context context, LoaderManager manager, DataLoader.LoadListener listener) {
        // Loader id 7 identifies this loader within the given LoaderManager.
        super(7, context, manager, listener);

        mAllTracks = allItems;
        // create the internal data provider
        mDataProvider = new MusicTrackLoader();
    }

    @Override
    protected Loader<ItemListResult> createLoader(int id, LoaderParams params) {
        // The flag goes into the bundle under the key "all" each time a loader is created, just
        // before the provider receives the parameters.
        params.getBundle().putBoolean("all", mAllTracks);
        return new ProviderLoader<>(mContext, mDataProvider, params);
    }


    public void registerEventListener() {
        Bus.subscribe(this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe(this);
    }

    @BusEvent.Subscribe(type = "DOWNLOADING_TRACK_COMPLETE")
    public void onMusicLoad(BusEvent event) {
        restart();
    }

    @BusEvent.Subscribe(type = "BACKGROUND_MUSIC_UPDATED")
    public void onMusicUpdated(BusEvent event) {
        restart();
    }

    /**
     * A bought-track download restarts the loader only when it lists all tracks; with mAllTracks
     * false the event is ignored.
     */
    @BusEvent.Subscribe(type = "DOWNLOAD_BOUGHT_TRACK")
    public void onBoughtTrackDownload(BusEvent event) {
        if(mAllTracks) {
            restart();
        }
    }
}
