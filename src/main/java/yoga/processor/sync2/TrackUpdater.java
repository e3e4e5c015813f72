/*
 * Copies server track data onto local track entities and refreshes stored tracks whose version has
 * changed. fillTrackFields maps the transport fields, storing the transport content id as the
 * external id that findByExternalId later matches. updateOutdatedTracks walks a list of version
 * entries and fetches each changed track over HTTP. It then refills that track through
 * fillTrackFields and writes it.
 */
package yoga.processor.sync2;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.renvanix.entity.TrackTransportEntity;
import com.renvanix.entity.VersionTransportEntity;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.media.TrackApi;

import java.util.ArrayList;

import yoga.config.AppSettings;
import yoga.data.database.music.AlbumDao;
import yoga.data.database.music.AlbumTrackDao;
import yoga.data.database.music.TrackDao;
import yoga.data.model.music.mapping.TrackEntity;
import yoga.processor.sync.LocalStringConverter;
import yoga.util.Logger;

public class TrackUpdater extends LocalStringConverter {
    private static final boolean debugEnabled = AppSettings.isDebugBuild;
    private static final String logTag = TrackUpdater.class.getSimpleName();
    private static final TrackDao trackDao = new TrackDao();
    private static final AlbumTrackDao albumTrackDao = new AlbumTrackDao();
    private static final AlbumDao albumDao = new AlbumDao();

    /**
     * sourceTrack must not be null. Every field is overwritten except the enable flag, which this
     * method only ever sets to 1 and never clears.
     */
    public void fillTrackFields(TrackEntity destTrack, final TrackTransportEntity sourceTrack) {
        // The content id, not trackId, becomes the external id, so lookups by external id use
        // content ids.
        destTrack.setExternalId(sourceTrack.contentId);
        destTrack.setTrackId(sourceTrack.trackId);
        destTrack.setDuration(sourceTrack.duration);
        destTrack.setOrder(sourceTrack.order);
        destTrack.setCreateDate(sourceTrack.loadedAt);
        destTrack.setDemoDuration(sourceTrack.demoDuration);
        destTrack.setDemoUrl(sourceTrack.demoUrl);
        destTrack.setIapId(sourceTrack.iapId);
        destTrack.setName(toLocalString(sourceTrack.name));
        destTrack.setVersion(sourceTrack.version);
        destTrack.setType(sourceTrack.type);
        destTrack.setUrl(sourceTrack.url);

        if (debugEnabled) Logger.debug(logTag, "fill fields for track " + sourceTrack.trackId);

        // tracks with content ids 11, 12 and 13 are enabled right away
        if (sourceTrack.contentId == 11L || sourceTrack.contentId == 12L || sourceTrack.contentId == 13L) {
            if (debugEnabled) Logger.debug(logTag, "Track " + sourceTrack.trackId  + " is enable");
            destTrack.setEnable(1);
        }
    }

    /**
     * Returns true whenever the array is non-null, even when it is empty or no track needed an
     * update, and false only for null.
     */
    public boolean updateOutdatedTracks(VersionTransportEntity[] responseTrackVersions) {
        if (responseTrackVersions != null) {
            for (int i = 0; i < responseTrackVersions.length; i++) {
                // versionId is used as the track's external id.
                final long trackId = responseTrackVersions[i].versionId;
                final int newVersionId = responseTrackVersions[i].version;
                final TrackEntity track = trackDao.findByExternalId(trackId);
                // Tracks not stored locally are skipped rather than created. A stored version 3
                // against a response version 4 triggers a refresh, while 4 against 4 goes to the
                // log branch.
                if (track != null && track.getVersion() != newVersionId) {
                    if (AppSettings.isDebugBuild) Logger.debug(logTag, "updateTracks start updating track with id" + trackId + " to version " + newVersionId);
                    // The full track is fetched with a synchronous HTTP request, one for each
                    // changed track.
                    final TrackTransportEntity sourceTrack = JsonHttpClient.getInstance().checkHttpStatus(new TrackApi.TrackRequest(trackId)).track;
                    fillTrackFields(track, sourceTrack);

                    // Each refreshed track is written in its own one-operation batch right after
                    // its fetch, not collected into one batch for the whole list.
                    final ArrayList<BatchOperation> operations = new ArrayList<>();
                    operations.add(trackDao.prepareUpdate(track));
                    BaseDao.executeBatch(operations);
                } else {
                    if (debugEnabled) Logger.debug(logTag, "updateTracks track with id" + trackId + " and version " + newVersionId + " NOT FOUND or Version is the same");
                }
            }
            return true;
        }
        return false;
    }
}
