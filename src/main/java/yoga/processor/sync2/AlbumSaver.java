/*
 * Turns an album received from the server into a stored album row and writes it, with its track
 * links and images, in one batch. saveOrUpdateAlbum looks the album up by external id and takes
 * one of two paths. For a new album it builds an insert plus dependent operations that name the
 * album by a batch index. For a known album it builds an update that replaces its track links and
 * images. fillAlbumFields is the field copy both paths share. The DAO and helper instances are
 * static, so every AlbumSaver shares them.
 */
package yoga.processor.sync2;

import android.text.TextUtils;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.renvanix.entity.AlbumTransportEntity;

import java.util.ArrayList;

import yoga.config.AppSettings;
import yoga.data.database.music.AlbumDao;
import yoga.data.model.music.mapping.AlbumEntity;
import yoga.processor.sync.ImageSyncProcessor;
import yoga.processor.sync.LocalStringConverter;
import yoga.processor.sync.MediaOperationBuilder;
import yoga.util.Logger;
import yoga.util.StringUtils;

public class AlbumSaver extends LocalStringConverter {
    private static final String logTag = AlbumSaver.class.getSimpleName();
    private static final AlbumDao albumDao = new AlbumDao();
    private static final MediaOperationBuilder mediaOperations = new MediaOperationBuilder();
    private static final ImageSyncProcessor imageProcessor = new ImageSyncProcessor();
    private static final AlbumTrackSaver albumTrackSaver = new AlbumTrackSaver();

    /**
     * Copies server fields onto the entity; description and name go through toLocalString.
     */
    private void fillAlbumFields(AlbumEntity destination, AlbumTransportEntity source) {
        destination.setExternalId(source.id);
        destination.setDescription(toLocalString(source.description));
        destination.setOrder(source.order);
        destination.setCreateDate(source.fetchTime);
        destination.setIapId(source.iapId);
        destination.setName(toLocalString(source.name));
        // albums without an iap id get fixed track count and duration
        if (StringUtils.isBlankOrNull(source.iapId)) {
            destination.setCountOfTracks(1);
            destination.setDuration(368);
        } else {
            // With an iap id and four track ids the count is 4; a null trackIds array gives 0.
            destination.setCountOfTracks(source.trackIds != null ? source.trackIds.length : 0);
            destination.setDuration(source.duration);
        }
        destination.setVersion(source.version);
        // The actual iap id is only filled when empty, so a value already stored on an existing
        // album survives later syncs.
        if (TextUtils.isEmpty(destination.getActualIapId()))
            destination.setActualIapId(source.iapId);
    }

    public void saveOrUpdateAlbum(AlbumTransportEntity source, boolean isAlbumsSaved) {
        AlbumEntity destination;
        ArrayList<BatchOperation> ops = new ArrayList<>();
        int indexInsertedObj;
        destination = albumDao.findByExternalId(source.id);
        if (destination == null) {
            // ops is still empty, so this index is 0, the slot the album insert below takes. The
            // track and image helpers then get album id -1 with this index, since the album has no
            // database id yet.
            indexInsertedObj = ops.size();
            if (AppSettings.isDebugBuild) Logger.debug(logTag, "saveUpdateAlbum new album with id=" + source.id);
            destination = new AlbumEntity();
            fillAlbumFields(destination, source);

            ops.add(albumDao.prepareInsert(destination));
            albumTrackSaver.addTrackOperations(ops, source.trackIds, -1, indexInsertedObj);
            imageProcessor.addAlbumImages(ops, source, -1, indexInsertedObj);
        } else {
            // A known album is only rewritten when isAlbumsSaved is true; otherwise ops stays
            // empty and an empty list reaches executeBatch.
            if (isAlbumsSaved) {
                if (AppSettings.isDebugBuild)
                    Logger.debug(logTag, "saveUpdateAlbum exist album with id=" + source.id);
                fillAlbumFields(destination, source);

                ops.add(albumDao.prepareUpdate(destination));
                // The old track links are queued before the new ones, so the removals sit ahead of
                // the new links in ops.
                albumTrackSaver.removeAlbumTracksOperations(ops, destination.getId());
                albumTrackSaver.addTrackOperations(ops, source.trackIds, destination.getId(), -1);
                imageProcessor.addAlbumImagesByParent(ops, destination.getId());
                imageProcessor.addAlbumImages(ops, source, destination.getId(), -1);
            }
        }
        // All queued operations go to the batch executor in one call, in the order they were
        // added.
        BaseDao.executeBatch(ops);
    }
}
