/*
 * Reads track rows by external id and bought state, and writes their enable flag by row id or by
 * external id.
 */
package yoga.data.database.music;

import android.content.ContentValues;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.model.music.mapping.TrackEntity;

public class TrackDao extends BaseDao<TrackEntity> {
    public TrackDao() {
        super(TrackEntity.ENTITY_CREATOR);
    }

    /**
     * Writes enabled into the enable column of the row with this _id and returns the update count.
     */
    public int setEnabledById(long trackId, int enabled) {
        ContentValues values = new ContentValues();
        values.put("enable", enabled);
        return updateWhere(values, "_id=?",
                new String[] { String.valueOf(trackId) });
    }

    /**
     * Despite its name, trackId is matched against external_id here; every row with that external
     * id gets the new enable value.
     */
    public int setEnabledByExternalId(long trackId, int enabled) {
        ContentValues values = new ContentValues();
        values.put("enable", enabled);
        return updateWhere(values, "external_id=?",
                new String[] { String.valueOf(trackId) });
    }

    public TrackEntity findByExternalId(long externalId) {
        return queryFirst("external_id=?",
                new String[] { String.valueOf(externalId) });
    }

    /**
     * Same result as findByExternalId, which it calls.
     */
    public TrackEntity getByExternalId(long externalId) { return findByExternalId(externalId); }

    /**
     * Only rows with is_bought equal to 1 are returned, newest bought_time first.
     */
    public List<TrackEntity> getBoughtTracks() {
        return queryList("is_bought=?",
                new String[]{String.valueOf(1)},
                "tracks.bought_time DESC");
    }
}
