/*
 * Wraps Android ContentResolver calls for a single entity table. Instance methods bind the table
 * given to the constructor and hand off to static helpers that take the table or URI explicitly.
 * Reads run a query and turn each cursor row into an entity with table.create, and single-row
 * reads add a "LIMIT" query parameter to the URI. Writes either run at once through insert, update
 * or delete, or are built as BatchOperation objects. executeBatch later applies those together and
 * copies provider-assigned ids back onto inserted entities.
 */
package com.data.database.batch;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.data.AppSettings;
import com.data.database.provider.DatabaseProvider;
import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;
import com.data.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T extends MutableEntity> {
    private static final String TAG = BaseDao.class.getSimpleName();

    /**
     * Fetched from the application context on every call; every static helper below goes through
     * it.
     */
    protected static ContentResolver getResolver() {
        return AppSettings.getAppContext().getContentResolver();
    }

    /**
     * Set at construction. Supplies the content URI, projections, ContentValues mapping and
     * cursor-to-entity factory that every instance method uses.
     */
    private EntityTable<T> table;

    public BaseDao(EntityTable<T> table) {
        this.table = table;
    }

    /**
     * True when the static save returns an entity: either an update that matched a row or an
     * insert that returned a URI.
     */
    public boolean save(T entity) {
        return save(table, entity) != null;
    }

    public boolean update(T entity) {
        return update(table, entity);
    }

    public boolean delete(T entity) {
        return deleteById(entity.getId());
    }

    /**
     * True only when at least one row with that _ID was removed.
     */
    public boolean deleteById(long id) {
        return deleteById(table.getContentUri(), id);
    }

    /**
     * No selection, order or limit, so rows arrive in whatever order the provider returns by
     * default.
     */
    public List<T> queryAll() {
        return queryList(null, null, null);
    }

    public List<T> getAll() { return queryAll(); }

    /**
     * Queries the single projection "COUNT(*)" with LIMIT 1 and reads the first column as an int;
     * a null or empty cursor gives 0.
     */
    public int count() {
        return queryInt(table.getContentUri(), "COUNT(*)", null, null, null);
    }

    // Deletes every row of the table and returns the number of rows removed.
    public int clear() {
        return deleteRows(table.getContentUri(), null, null);
    }

    public T queryById(long id) {
        T entity = null;
        // Read-only tables match on the projection column at getIdColumnPos instead of _ID. For
        // example, projections {"name","uid"} with position 1 give the selection "uid=?". Both
        // branches return only the first match, or null.
        if (table instanceof ReadOnlyEntityTable) {
            String selection = table.getProjections()[table.getIdColumnPos()] + "=?";
            entity = queryFirst(selection, new String[]{String.valueOf(id)});
        } else {
            entity = queryFirst(BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
        }
        return entity;
    }

    public T getById(long id) { return queryById(id); }

    /**
     * Bulk update of this table with a caller-supplied filter; returns the provider's count of
     * affected rows.
     */
    protected int updateWhere(ContentValues values, String selection, String[] selectionArgs) {
        Uri uri = table.getContentUri();
        return updateRows(uri, values, selection, selectionArgs);
    }

    protected T queryFirst(String selection, String[] selectionArgs) {
        return queryFirst(table, selection, selectionArgs, null);
    }

    protected T queryFirstOrdered(String selection, String[] selectionArgs, String orderBy) {
        return queryFirst(table, selection, selectionArgs, orderBy);
    }

    protected List<T> queryList(String selection, String[] selectionArgs, String orderBy) {
        // A limit of 0 means no LIMIT parameter is added, so all matching rows are read.
        return queryListLimit(selection, selectionArgs, orderBy, 0);
    }

    protected List<T> queryListLimit(String selection, String[] selectionArgs, String orderBy, int limit) {
        return queryList(table, selection, selectionArgs, orderBy, limit);
    }

    /**
     * Insert with no back references; after a successful executeBatch the entity receives its new
     * id.
     */
    public EntityBatchOperation prepareInsert(T entity) {
        return insertOperation(table, entity, new ColumnValue[0]);
    }

    /**
     * Plain BatchOperation because id copy-back applies only to inserts; the _ID filter uses the
     * entity's id at build time.
     */
    public BatchOperation prepareUpdate(T entity) {
        return updateOperation(table, entity, new ColumnValue[0]);
    }

    public BatchOperation prepareDelete(T entity) {
        // Always filters on _ID, using the id captured when the operation is built, not when the
        // batch runs.
        return deleteOperation(table, BaseColumns._ID + "=?", new String[]{String.valueOf(entity.getId())});
    }

    public EntityBatchOperation newInsertOperation(T entity) { return prepareInsert(entity); }
    public BatchOperation newUpdateOperation(T entity) { return prepareUpdate(entity); }
    public BatchOperation newDeleteOperation(T entity) { return prepareDelete(entity); }

    /**
     * Each ColumnValue becomes a value back reference: the named column is filled from the result
     * of the earlier operation at index value in the same batch.
     */
    public EntityBatchOperation prepareInsertWithValues(T entity, ColumnValue... columnValues) {
        return insertOperation(table, entity, columnValues);
    }

    /******************************
     * Static Database command operations below
     ******************************/

    /**
     * Saves an entity through the ContentProvider. Entities with an id are updated; new entities are inserted
     * and receive the id assigned by the provider.
     *
     * @return the entity, or null if nothing was saved
     */
    public static <T extends MutableEntity> T save(EntityTable<T> table, T entity) {
        T result = null;
        // An id above 0 counts as already stored and is updated; 0 or below triggers an insert.
        if (entity.getId() > 0) {
            result = update(table, entity) ? entity : null;
        } else {
            // A null URI from the provider leaves result null and the entity's id unchanged.
            Uri uri = getResolver().insert(table.getContentUri(), table.getContentValues(entity));
            if (uri != null) {
                // The last path segment of the returned URI becomes the id, so a URI ending in /42
                // sets id 42. A non-numeric segment throws NumberFormatException.
                entity.setId(Long.valueOf(uri.getLastPathSegment()));
                result = entity;
            }
        }
        return result;
    }

    /***
     * Updates the entity's row based upon its ID
     * @return true if at least one row was updated
     */
    public static <T extends MutableEntity> boolean update(EntityTable<T> table, T entity) {
        // Writes every column from getContentValues, not only changed ones, to rows whose _ID
        // equals the entity's id.
        int result = getResolver().update(table.getContentUri(),
                table.getContentValues(entity),
                BaseColumns._ID + "=?", new String[]{String.valueOf(entity.getId())});
        return result > 0;
    }


    public static <T extends MutableEntity> T queryFirst(EntityTable<T> table, String selection, String[] selectionArgs,
            String orderBy) {
        Cursor cursor = null;
        T t = null;
        try {
            // LIMIT travels as a URI query parameter, so it restricts rows only if the provider
            // reads that parameter.
            Uri uri = table.getContentUri().buildUpon().appendQueryParameter("LIMIT", "1").build();
            cursor = getResolver().query(uri,
                    table.getProjections(),
                    selection,
                    selectionArgs,
                    orderBy);
            // A null cursor or an empty result returns null.
            if (cursor != null && cursor.moveToFirst()) {
                t = table.create(cursor);
            }
        } finally {
            // Runs even if create throws, so the cursor is always released.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return t;
    }

    public static <T extends MutableEntity> List<T> queryList(EntityTable<T> table,
                                                              String selection,
                                                              String[] selectionArgs,
                                                              String orderBy,
                                                              int limit) {
        // Starts from the table's own list factory; a null or empty cursor returns this list with
        // nothing added.
        List<T> list = table.createList();
        Cursor cursor = null;
        try {
            Uri uri = table.getContentUri();
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("LIMIT", String.valueOf(limit)).build();
            }
            cursor = getResolver().query(uri,
                    table.getProjections(),
                    selection,
                    selectionArgs,
                    orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                // The do/while after moveToFirst visits each row exactly once, including the
                // first.
                do {
                    list.add(table.create(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }


    public static long queryLong(Uri contentUri, String columnName, String condition, String[] conditionArgs, String orderBy) {
        long[] result = queryLongArray(contentUri, columnName, condition, conditionArgs, orderBy, 1);
        // Takes the first row's first column. With no rows it returns 0, so a stored 0 and a
        // missing row look the same.
        return result != null && result.length > 0 ? result[0] : 0;
    }

    public static long[] queryLongs(Uri contentUri, String columnName, String condition, String[] conditionArgs, String orderBy) {
        return queryLongArray(contentUri, columnName, condition, conditionArgs, orderBy, 0);
    }

    public static long[] queryLongArray(Uri contentUri, String columnName, String condition, String[] conditionArgs, String orderBy, int limit) {
        long[] result = new long[0];
        Cursor cursor = null;
        try {
            Uri uri = contentUri;
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("LIMIT", String.valueOf(limit)).build();
            }
            cursor = getResolver().query(uri, new String[]{columnName}, condition, conditionArgs, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                // Sized from getCount and filled by cursor position, so 3 rows give long[3] with
                // slots 0, 1 and 2.
                result = new long[cursor.getCount()];
                int pos;
                do {
                    pos = cursor.getPosition();
                    result[pos] = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }


    public static int queryInt(Uri contentUri, String columnName, String where, String[] args, String orderBy) {
        int[] result = queryIntArray(contentUri, columnName, where, args, orderBy, 1);
        // Same as queryLong but reads with getInt; count() relies on this.
        return result != null && result.length > 0 ? result[0] : 0;
    }

    public static int[] queryIntArray(Uri contentUri, String columnName, String where, String[] args, String orderBy, int limit) {
        int[] result = new int[0];
        Cursor cursor = null;
        try {
            Uri uri = contentUri;
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("LIMIT", String.valueOf(limit)).build();
            }

            cursor = getResolver().query(uri, new String[]{columnName}, where, args, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                // Sized from getCount and filled by cursor position, mirroring queryLongArray.
                result = new int[cursor.getCount()];
                int pos;
                do {
                    pos = cursor.getPosition();
                    result[pos] = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }


    public static int deleteRows(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; returns the provider's deleted-row count.
        return getResolver().delete(uri, selection, selectionArgs);
    }

    public static boolean deleteById(Uri uri, final long id) {
        return getResolver().delete(uri, BaseColumns._ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    public static int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getResolver().update(uri, values, selection, selectionArgs);
    }

    /***
     * Batch operations.
     */

    public static <T extends MutableEntity> BatchOperation deleteOperation(EntityTable<T> table,
                                                                           String selection,
                                                                           String[] selectionArgs) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(table.getContentUri());
        // The selection is stored in the operation and evaluated only when the batch is applied.
        builder.withSelection(selection, selectionArgs);
        return new BatchOperation(builder.build());
    }

    /***
     * Sends an update to the given uri whose "operation" value is "command".
     * @param contentUri uri the command is sent to
     */
    public static void sendCommand(Uri contentUri) {
        ContentValues values = new ContentValues();
        values.put("operation", "command");
        // No selection or arguments; any effect depends on how the provider handles this value.
        getResolver().update(contentUri, values, null, null);
    }

    /**
     * Wraps a new entity into a batch insert operation. Optional {@link ColumnValue}s are added as value
     * back references.
     *
     * @param table        Table to be updated
     * @param entity       New entity
     * @param columnValues column values if Integer values (false=0, true=1)
     * @return {@link EntityBatchOperation} operation
     */
    public static <T extends MutableEntity> EntityBatchOperation insertOperation(EntityTable<T> table,
                                                                                 T entity, ColumnValue... columnValues) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(table.getContentUri());
        builder.withValues(table.getContentValues(entity));
        // Back references are added only when values are given; each column reads the result at
        // the given earlier index in the same batch.
        if (columnValues != null && columnValues.length > 0) {
            ContentValues values = new ContentValues();
            for (ColumnValue columnValue : columnValues) {
                values.put(columnValue.name, columnValue.value);
            }
            builder.withValueBackReferences(values);
        }
        // No yield point is allowed after this operation within the batch.
        builder.withYieldAllowed(false);
        return new EntityBatchOperation(entity, builder.build());
    }

    /**
     * Update an existing entity by id
     *
     * @param columnValues column values if Integer values (false=0, true=1), added as value back references
     */
    public static <T extends MutableEntity> BatchOperation updateOperation(EntityTable<T> table,
                                                                           T entity, ColumnValue... columnValues) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(table.getContentUri());
        // Filters by the id the entity has when the operation is built.
        builder.withSelection(BaseColumns._ID + "=?", new String[]{String.valueOf(entity.getId())});
        builder.withValues(table.getContentValues(entity));
        // Same back-reference handling as insertOperation.
        if (columnValues != null && columnValues.length > 0) {
            ContentValues values = new ContentValues();
            for (ColumnValue columnValue : columnValues) {
                values.put(columnValue.name, columnValue.value);
            }
            builder.withValueBackReferences(values);
        }
        builder.withYieldAllowed(false);
        return new BatchOperation(builder.build());
    }

    /***
     * Execute a batch insert, update or delete operation
     * @return false if applying the batch failed
     */
    public static boolean executeBatch(ArrayList<? extends BatchOperation> operations) {
        boolean result = true;
        // A null or empty list returns true without contacting the provider.
        if (operations != null && !operations.isEmpty()) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (BatchOperation batchOp : operations) {
                // List order is kept, so results[i] belongs to operations.get(i); the id copy-back
                // below depends on this.
                ops.add(batchOp.operation);
            }
            try {
                // The whole list goes in one call to the provider for DatabaseProvider's
                // authority.
                ContentProviderResult[] results = getResolver().applyBatch(DatabaseProvider.getAuthority(), ops);
                for (int i = 0; i < results.length; i++) {
                    BatchOperation op = operations.get(i);
                    ContentProviderResult cpr = results[i];
                    if (op instanceof EntityBatchOperation) {
                        EntityBatchOperation entityBatchOperation = (EntityBatchOperation) op;
                        // Only insert results carry a URI; its last segment becomes the entity's
                        // id, so a URI ending in /7 sets id 7.
                        if (cpr != null && cpr.uri != null && entityBatchOperation.entity != null) {
                            entityBatchOperation.entity.setId(Long.valueOf(cpr.uri.getLastPathSegment()));
                        }
                    }
                }
            } catch (RemoteException e) {
                // Failures are logged only in debug builds, and every failure path returns false.
                if (AppSettings.debug) {
                    Logger.error(TAG, "executeBatch: (RemoteException): " + e.getMessage(), e);
                }
                result = false;
            } catch (OperationApplicationException e) {
                if (AppSettings.debug) {
                    Logger.error(TAG, "executeBatch: (OperationApplicationException): " + e.getMessage(), e);
                }
                result = false;
            } catch (Exception e) {
                if (AppSettings.debug) {
                    Logger.error(TAG, "executeBatch: (Exception): " + e.getMessage(), e);
                }
                result = false;
            }
        }
        return result;
    }
}
