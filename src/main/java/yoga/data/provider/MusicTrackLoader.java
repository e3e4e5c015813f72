/*
 * Builds the list of music tracks as VideoFrame items. The DAO query depends on whether music is
 * unlocked and on the "all" flag. Each track then points either at a bundled resource or at its
 * downloaded mp3, and without "all" only tracks whose file exists are kept. Any error returns a
 * result carrying the exception and no list.
 */
package yoga.data.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.data.dataset.DataSet;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.data.database.music.TrackItemDao;
import yoga.data.item.ItemListResult;
import yoga.data.model.music.readonly.TrackItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.util.Logger;
import yoga.util.billing.BillingHelper;
import yoga.util.player.VideoFrame;

public class MusicTrackLoader implements Loader {
    private static final String TAG = MusicTrackLoader.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    private static final TrackItemDao trackDao = new TrackItemDao();

    /**
     * {@inheritDoc}
     */
    @Override
    public DataSet load(LoaderParams params) {
        return loadTracks(params);
    }

    public ItemListResult loadTracks(LoaderParams params) {
        try {
            boolean all = params.getParam().getBoolean("all");
            if (DEBUG) {
                Logger.debug(TAG, "Getting allItems " + all);
            }
            List<TrackItemEntity> foundItems;
            // When unlocked, "all" gives every track and otherwise only enabled ones. When locked,
            // "all" gives bought or free tracks and otherwise the same enabled-tracks query as
            // when unlocked.
            if(BillingHelper.isMusicUnlocked("")) {
                if (all) {
                    foundItems = trackDao.queryAll();
                } else {
                    foundItems = trackDao.findEnabledTracks();
                }
            } else {
                if(all) {
                    foundItems = trackDao.findBoughtOrFreeTracks();
                    if (DEBUG) {
                        Logger.debug(TAG, "Getting bought  for show music. " + foundItems.size() + " bought music tracks");
                    }
                } else {
                    foundItems = trackDao.findEnabledTracks();
                    if (DEBUG) {
                        Logger.debug(TAG, "Getting enable play music. " + foundItems.size() + " enable play music tracks");
                    }
                }
            }

            ArrayList<VideoFrame> tracks = new ArrayList<>();

            for(TrackItemEntity musicFrameEntity: foundItems) {
                // The track with external id 12 plays from an android.resource URI in the app
                // package instead of a downloaded file. It passes true where other tracks pass
                // file.exists(), and it is added whether or not "all" is set.
                if (musicFrameEntity.getExternalId() == 12) {
                    Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + YogaApplication.getInstance().getPackageName() + "/2131165185");
                    VideoFrame frameTrack = new VideoFrame(musicFrameEntity.getId(), musicFrameEntity.getExternalId(),
                            musicFrameEntity.getName().getCurrentString(), uri, musicFrameEntity.getDuration(),
                            musicFrameEntity.getEnable() == 1, 0, true);
                    tracks.add(frameTrack);
                    continue;
                }
                // The file name is the hex hash of the track URL plus ".mp3", so the same URL
                // always maps to the same file and a changed URL points to a new one.
                final File file = new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(),
                        ImageLoaderHelper.hexHash(musicFrameEntity.getUrl()) + ".mp3");
                VideoFrame frameTrack = new VideoFrame(musicFrameEntity.getId(), musicFrameEntity.getExternalId(),
                        musicFrameEntity.getName().getCurrentString(), Uri.parse(file.getAbsolutePath()),
                        musicFrameEntity.getDuration(), musicFrameEntity.getEnable() == 1, 0, file.exists());
                // Example: with "all" set, a track whose file is missing is still listed with the
                // existence flag false; without "all" it is dropped.
                if (all) {
                    tracks.add(frameTrack);
                } else if (file.exists()) {
                    tracks.add(frameTrack);
                }
            }
            return new ItemListResult(tracks, null);
        } catch (final Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "Error when get music items " + e.getMessage());
            }
            return new ItemListResult(null, e);
        }
    }
}
