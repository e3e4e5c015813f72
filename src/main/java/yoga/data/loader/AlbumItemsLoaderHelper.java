/*
 * Loads album items through an AlbumLoader provider wrapped in a ProviderLoader. It reloads
 * whenever the bus posts GET_ALBUMS or UPDATE_ALBUMS. Bus events reach it only between
 * registerEventListener and unregisterEventListener, so those calls must be paired around the time
 * it should react.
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
import yoga.data.item.AlbumItemsResult;
import yoga.data.provider.AlbumLoader;

public class AlbumItemsLoaderHelper extends DataLoader<AlbumItemsResult> implements BusMarker {
    /**
     * One provider instance is created per helper and reused by every loader that createLoader
     * builds.
     */
    private AlbumLoader mDataProvider = new AlbumLoader();

    public AlbumItemsLoaderHelper(Context mContext, LoaderManager mManager, DataLoader.LoadListener<AlbumItemsResult> listener) {
        // Loader id 9 identifies this loader within the given LoaderManager.
        super(9, mContext, mManager, listener);
    }

    @Override
    protected Loader<AlbumItemsResult> createLoader(int id, LoaderParams params) {
        return new ProviderLoader<>(mContext, mDataProvider, params);
    }

    public void registerEventListener() {
        Bus.subscribe(this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe(this);
    }

    /**
     * Both subscribed event types lead to the same restart, whatever the event carries.
     */
    @BusEvent.Subscribe(type = "GET_ALBUMS")
    public void onGetAlbums(BusEvent event) {
        restart();
    }

    @BusEvent.Subscribe(type = "UPDATE_ALBUMS")
    public void onUpdateAlbums(BusEvent event) {
        restart();
    }
}
