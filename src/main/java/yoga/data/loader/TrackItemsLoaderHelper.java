/*
 * Loads the tracks of one album from an AlbumTracksLoader, sending the album id in the bundle at
 * load time. setAlbumId changes the id only for loads started later. While registered,
 * UPDATE_TRACKS and UPDATE_ALBUMS events both reload unconditionally, without comparing any album
 * id or checking resultCode.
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
import yoga.data.item.TrackItemsResult;
import yoga.data.provider.AlbumTracksLoader;

public class TrackItemsLoaderHelper extends com.data.loader.DataLoader<TrackItemsResult> implements BusMarker {
    private AlbumTracksLoader mDataProvider;
    private long mAlbumId;

    public TrackItemsLoaderHelper(Context context, LoaderManager loaderManager,
            LoadListener<TrackItemsResult> dataHandler, long albumId) {
        super(10, context, loaderManager, dataHandler);
        mAlbumId = albumId;
        mDataProvider = new AlbumTracksLoader();
    }

    @Override
    protected Loader<TrackItemsResult> createLoader(int id, LoaderParams params) {
        params.getBundle().putLong("album_id", mAlbumId);
        return new ProviderLoader<TrackItemsResult>(mContext, mDataProvider, params);
    }

    /**
     * Does not restart by itself, so the new album shows only after the next load or restart.
     */
    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }
    
    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }
    
    @BusEvent.Subscribe(type = "UPDATE_TRACKS")
    public void onUpdateTracks(BusEvent evt) {
        // Reloads even when a different album changed, because the event contents are not read.
        restart();
    }

    @BusEvent.Subscribe(type = "UPDATE_ALBUMS")
    public void onUpdateAlbums(BusEvent evt) {
        restart();
    }

}
