/*
 * Builds the link rows between albums and tracks for the related-operation builder it extends.
 * addTrackOperations maps each external track id to a local track, loading and filling a new one
 * when none is stored. Tracks that pass its filter go to addRelatedOperation, along with either a
 * real album id or a batch index. The overrides supply the DAOs, a fresh link entity, and setters
 * that put the album and track ids on it.
 */
package yoga.processor.sync2;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.renvanix.entity.TrackTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.music.AlbumTrackDao;
import yoga.data.database.music.TrackDao;
import yoga.data.model.music.mapping.AlbumTrackEntity;
import yoga.data.model.music.mapping.TrackEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.RelatedOperationBuilder;
import yoga.util.Logger;
import yoga.util.StringUtils;

public class AlbumTrackSaver extends RelatedOperationBuilder<AlbumTrackEntity, TrackEntity> {
    private static final String logTag = AlbumTrackSaver.class.getSimpleName();
    private static final AlbumTrackDao albumTrackDao = new AlbumTrackDao();
    private static final TrackDao trackDao = new TrackDao();
    private static final TrackUpdater trackUpdater = new TrackUpdater();

    /**
     * Callers pass either a real albumId with index -1, or albumId -1 with the batch index of a
     * pending album insert; both go on unchanged to addRelatedOperation. A null trackIds array
     * adds nothing.
     */
    public void addTrackOperations(ArrayList<BatchOperation> ops, long[] trackIds, long albumId, int indexInsertedObj) {
        TrackEntity destRelated;
        TrackTransportEntity sourceRelated;
        if (trackIds != null) {
            for ( int i = 0; trackIds.length > i; i++) {

                destRelated = trackDao.findByExternalId(trackIds[i]);
                if (destRelated == null) {
                    destRelated = new TrackEntity();
                    // A track not stored locally is fetched through TransportEntityLoader and
                    // filled into a new entity; it is not saved here but handed on with the link.
                    sourceRelated = TransportEntityLoader.getTrack(trackIds[i]);
                    trackUpdater.fillTrackFields(destRelated, sourceRelated);
                }
                // tracks without an iap id are only linked for content id 12
                if (!StringUtils.isBlankOrNull(destRelated.getIapId()) || destRelated.getExternalId() == 12L) {
                    // For example, a track with a blank iap id and external id 11 is skipped here,
                    // although the track filler enables it.
                    addRelatedOperation(ops, destRelated, albumId, indexInsertedObj);
                }
            }
        }
    }

    public void removeAlbumTracksOperations(ArrayList<BatchOperation> ops, long albumId) {
        if (AppSettings.isDebugBuild) Logger.debug(logTag, "removeAlbumTracksOperations start for id=" + albumId);
        final List<AlbumTrackEntity> albumTracks = albumTrackDao.findAllByAlbumId(albumId);
        // A delete for every link row found for the album is queued in ops; the lookup itself runs
        // immediately.
        for (AlbumTrackEntity at : albumTracks) {
            ops.add(albumTrackDao.prepareDelete(at));
            TrackEntity tr = trackDao.queryById(at.getTrackId());
            if (tr != null)
            trackDao.prepareDelete(tr);
        }
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public BaseDao<AlbumTrackEntity> getMainDao() {
        return albumTrackDao;
    }

    @Override
    public BaseDao<TrackEntity> getRelatedDao() {
        return trackDao;
    }

    @Override
    public AlbumTrackEntity createMain() {
        return new AlbumTrackEntity();
    }

    @Override
    public void setPosition(AlbumTrackEntity mainObj, int position) {
        // album tracks keep no position
    }

    @Override
    public void setRelatedId(AlbumTrackEntity mainObj, long relatedObjId) {
        mainObj.setTrackId(relatedObjId);
    }

    @Override
    public void setMainId(AlbumTrackEntity mainObj, long mainObjId) {
        mainObj.setAlbumId(mainObjId);
    }

    @Override
    public String getMainColumn() {
        return "track_id";
    }

    @Override
    public String getRelatedColumn() {
        return "album_id";
    }
}
