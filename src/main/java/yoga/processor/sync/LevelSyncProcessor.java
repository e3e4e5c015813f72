/*
 * Keeps the local level table in step with server data and with level rows from another SQLite
 * database. Levels are mapped into LevelEntity by copyLevel, with names turned into LocalString by
 * the inherited helper, and are written through LevelDao batches. checkVersions compares stored
 * versions with a server version list and reloads each stale level, recording in the session store
 * the levels whose transport fails.
 */
package yoga.processor.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.entity.EntityTable;
import com.renvanix.entity.LevelTransportEntity;
import com.renvanix.entity.VersionTransportEntity;
import com.renvanix.http.error.TransportException;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.query.LevelDao;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.processor.TransportEntityLoader;
import yoga.runtime.SessionState;
import yoga.util.Logger;

public class LevelSyncProcessor extends LocalStringConverter {

    private static final String TAG = LevelSyncProcessor.class.getSimpleName();
    private final static boolean DEBUG = AppSettings.DEBUG;
    private final LevelDao store = new LevelDao();

    /**
     * Inserts a level that is not yet stored, and overwrites a stored one only when
     * needUpdateCheck is true. Returns the batch result, or false when nothing is written: a null
     * level, or a stored level without the flag.
     */
    public boolean saveLevel(LevelTransportEntity level, boolean needUpdateCheck) {
        boolean result = false;
        if (level != null) {
            LevelEntity existingLevel = store.getByExternalId(level.id);

            if (existingLevel != null) {
                if (needUpdateCheck) {
                    ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();
                    copyLevel(existingLevel, level);
                    operations.add(store.prepareUpdate(existingLevel));
                    result = BaseDao.executeBatch(operations);
                }
            } else {
                ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();
                LevelEntity newLevel = new LevelEntity();
                copyLevel(newLevel, level);
                operations.add(store.prepareInsert(newLevel));
                result = BaseDao.executeBatch(operations);
            }
        }
        return result;
    }

    private void copyLevel(LevelEntity level, LevelTransportEntity entity) {
        level.setActive(entity.active ? 1 : 0);
        level.setExternalId(entity.id);
        level.setOrder(entity.order);
        level.setIapId(entity.iapId);
        level.setVersion(entity.version);
        level.setLevelName(toLocalString(entity.localName));
    }

    /**
     * Only levels already stored locally are checked, so a server version with no matching local
     * level is ignored. A matching entry with an equal version ends the search for that level; any
     * other match triggers a reload. The result is false if any reload fails, and true for an
     * empty table or an empty version array.
     */
    public boolean checkVersions(VersionTransportEntity[] allVersions) {
        List<LevelEntity> entities = store.queryAll();
        boolean result = true;
        for (LevelEntity localEntity : entities) {
            for (VersionTransportEntity v : allVersions) {
                if (localEntity.getExternalId() == v.versionId) {
                    if (localEntity.getVersion() == v.version) {
                        break;
                    }
                    if (DEBUG) {
                        Logger.debug(TAG, "Need update level with external id " + localEntity.getExternalId());
                    }
                    if (!loadAndUpdateLevel(v.versionId)) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fetches the level by id and overwrites the stored copy. A TransportException adds the id to
     * the session's failed-levels collection, and any other exception is only logged; both return
     * false.
     */
    public boolean loadAndUpdateLevel(long id) {
        boolean result = false;
        try {
            if (false) throw (TransportException) null;
            result = saveLevel(TransportEntityLoader.getLevel(id), true);
        } catch (TransportException e) {
            if (DEBUG) {
                Logger.debug(TAG, "loadAndUpdate BaseApiException " + e.getMessage());
            }
            SessionState.getInstance().getStore().getFailedLevels().add(id);
        } catch (Exception e) {
            if (DEBUG) {
                Logger.debug(TAG, "loadAndUpdate Exception " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns the index the insert takes in operations, read before the add. With 4 operations
     * already queued, the insert lands at index 4 and 4 is returned.
     */
    public int addLevel(ArrayList<BatchOperation> operations, long levelId) {
        int position = operations.size();
        LevelTransportEntity levelEntity = TransportEntityLoader.getLevel(levelId);
        LevelEntity newLevel = new LevelEntity();
        copyLevel(newLevel, levelEntity);
        operations.add(store.prepareInsert(newLevel));
        return position;
    }

    /**
     * Imports every row of the levels table in the given database. Unknown external ids are
     * inserted; known ones are updated only when the incoming version is higher, so equal or older
     * rows are skipped. All changes run as one batch, which runs even when nothing was queued.
     */
    public boolean loadLevelsFromDatabase(SQLiteDatabase database) {
        store.resetVersion();
        ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();
        EntityTable<LevelEntity> entityTable = LevelEntity.ENTITY_CREATOR;
        Cursor cursor = database.query("levels", entityTable.getProjections(), null,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (DEBUG) {
                    Logger.debug(TAG, "Get " + cursor.getCount() + " level elements from db");
                }
                do {
                    LevelEntity entity = entityTable.create(cursor);
                    if (entity != null) {
                        LevelEntity existEntity = store.getByExternalId(entity.getExternalId());
                        if (existEntity != null) {
                            if (entity.getVersion() > existEntity.getVersion()) {
                                existEntity.updateLevel(entity);
                                // The update is prepared from existEntity that was just updated,
                                // not from the incoming entity.
                                operations.add(store.prepareUpdate(existEntity));
                            }
                        } else {
                            // The id read from the other database has no meaning locally, so it is
                            // reset to -1 before the row is queued as an insert.
                            entity.setId(-1);
                            operations.add(store.prepareInsert(entity));
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return BaseDao.executeBatch(operations);
    }
}
