/*
 * Keeps the local type table in step with the server and with another SQLite database. saveType
 * and fillType map one transport object into a TypeEntity. checkTypeVersions compares local
 * versions with a server version list and reloads each type that differs. loadAndUpdateType
 * fetches one type and records transport failures by external id. Every write goes through
 * BaseDao.executeBatch, and its boolean result is returned.
 */
package yoga.processor.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.entity.EntityTable;
import com.renvanix.entity.TypesTransportEntity;
import com.renvanix.entity.VersionTransportEntity;
import com.renvanix.http.error.TransportException;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.query.TypeDao;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.processor.TransportEntityLoader;
import yoga.runtime.SessionState;
import yoga.util.Logger;

public class TypeSyncProcessor extends LocalStringConverter {

    private static final String logTag = TypeSyncProcessor.class.getSimpleName();
    private static final boolean debugEnabled = AppSettings.isDebugBuild;
    private final TypeDao typeDao = new TypeDao();


    /**
     * Returns false for null input, and also when the type exists but update is false;
     * GoalCategoryProcessor.saveCategory returns true in that case. Otherwise it queues one update
     * or one insert and returns the batch result.
     */
    public boolean saveType(TypesTransportEntity typesTransportEntity, boolean update) {
        if (typesTransportEntity == null) {
            return false;
        }
        TypeEntity typeEntity = this.typeDao.getByExternalId(typesTransportEntity.id);
        ArrayList<BatchOperation> operations = new ArrayList();
        if (typeEntity != null) {
            if (!update) {
                return false;
            }
            fillType(typeEntity, typesTransportEntity);
            operations.add(this.typeDao.prepareUpdate(typeEntity));
            return BaseDao.executeBatch(operations);
        }
        TypeEntity newType = new TypeEntity();
        fillType(newType, typesTransportEntity);
        operations.add(this.typeDao.prepareInsert(newType));
        return BaseDao.executeBatch(operations);
    }

    public void fillType(TypeEntity typeEntity, TypesTransportEntity typesTransportEntity) {
        typeEntity.setExternalId(typesTransportEntity.id);
        typeEntity.setOrder(typesTransportEntity.order);
        typeEntity.setVersion(typesTransportEntity.version);
        typeEntity.setTypeName(toLocalString(typesTransportEntity.localName));
    }

    /**
     * For each local type, scans the version list for an entry whose versionId equals its external
     * id. For example, local type 3 at version 2 against an entry (3, 4) triggers a reload. The
     * result becomes false if any reload fails. Types with no entry in the list are left alone.
     */
    public boolean checkTypeVersions(VersionTransportEntity[] versionTransportEntities) {
        List<TypeEntity> localTypes = this.typeDao.queryAll();
        boolean result = true;
        for (TypeEntity typeEntity : localTypes) {
            for (VersionTransportEntity versionTransportEntity : versionTransportEntities) {
                if (typeEntity.getExternalId() == versionTransportEntity.versionId) {
                    if (typeEntity.getVersion() != versionTransportEntity.version) {
                        if (debugEnabled) {
                            Logger.debug(logTag, "Need update type with external id " + typeEntity.getExternalId());
                        }
                        if (!loadAndUpdateType(versionTransportEntity.versionId)) {
                            result = false;
                        }
                    } else {
                        // An equal version ends the scan for this local type. A mismatch keeps
                        // scanning, so duplicate entries for one id can trigger more than one
                        // reload.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A TransportException reports the external id to the load failure tracker. Any other
     * exception is only logged in debug builds. Both paths return false.
     */
    public boolean loadAndUpdateType(long externalId) {
        try {
            // keeps the catch of the checked TransportException below legal
            if (false) {
                throw (TransportException) null;
            }
            return saveType(TransportEntityLoader.getType(externalId), true);
        } catch (TransportException e) {
            if (debugEnabled) {
                Logger.debug(logTag, "loadAndUpdate BaseApiException " + e.getMessage());
            }
            SessionState.getInstance().getStore().getLoadFailureTracker().onLoadFailed(externalId);
        } catch (Exception e) {
            if (debugEnabled) {
                Logger.debug(logTag, "loadAndUpdate Exception " + e.getMessage());
            }
        }
        return false;
    }

    public boolean syncTypesFromDb(SQLiteDatabase db) {
        // resetVersions runs before any row is read. Rows with no local match are inserted with id
        // -1L, and matched rows are updated only when the incoming version is strictly greater.
        this.typeDao.resetVersions();
        ArrayList<BatchOperation> operations = new ArrayList();
        final EntityTable<TypeEntity> TYPE_CREATOR = TypeEntity.ENTITY_CREATOR;
        Cursor cursor = db.query("types", TYPE_CREATOR.getProjections(), null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            if (debugEnabled) {
                Logger.debug(logTag, "Get " + cursor.getCount() + " types elements from db");
            }
            do {
                TypeEntity entityFromDb = TYPE_CREATOR.create(cursor);
                if (entityFromDb != null) {
                    TypeEntity existingEntity = this.typeDao.getByExternalId(entityFromDb.getExternalId());
                    if (existingEntity == null) {
                        entityFromDb.setId(-1L);
                        operations.add(this.typeDao.prepareInsert(entityFromDb));
                    } else if (entityFromDb.getVersion() > existingEntity.getVersion()) {
                        existingEntity.updateType(entityFromDb);
                        // The update is queued for existingEntity, which keeps its local id.
                        operations.add(this.typeDao.prepareUpdate(existingEntity));
                    }
                }
            } while(cursor.moveToNext());
            cursor.close();
        }
        return BaseDao.executeBatch(operations);
    }

}
