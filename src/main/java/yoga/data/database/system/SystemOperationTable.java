/*
 * Treats path_system_operation as a command endpoint. Reads, inserts, bulk inserts and deletes all
 * throw a RuntimeException. An update whose URI carries COMMAND=command_backup, as built by
 * BackupCommandUris, closes the database and runs ProviderUtils.backupDatabase().
 */
package yoga.data.database.system;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.data.database.provider.ProviderUtils;
import com.data.database.provider.helper.TableHelper;

public class SystemOperationTable extends TableHelper {

    public SystemOperationTable() {
        super("path_system_operation");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String sortOrder, String groupBy) {
        // Any read of this path fails with a RuntimeException rather than returning an empty
        // cursor.
        throw new RuntimeException("not supported");
    }

    @Override
    public long insertRow(SQLiteDatabase database, ContentValues contentValues) {
        throw new RuntimeException("not supported");
    }

    @Override
    public int bulkInsertRows(SQLiteDatabase database, ContentValues[] contentValues) {
        throw new RuntimeException("not supported");
    }

    @Override
    public int deleteRows(Uri uri, SQLiteDatabase database, String selection, String[] selectionArgs) {
        throw new RuntimeException("not supported");
    }

    @Override
    public int updateRows(Uri uri,
                          SQLiteDatabase database, ContentValues contentValues, String selection,
                          String[] selectionArgs) {
        // Returns -1 for any other or missing COMMAND value, since getQueryParameter then yields
        // null or a non-matching string. This lets callers tell an ignored update from a backup,
        // which returns 0.
        int id = -1;

        String command = uri.getQueryParameter("COMMAND");
        if ("command_backup".equals(command)) {
            // The handle is closed before the backup call. The contentValues, selection and
            // selectionArgs are never read.
            database.close();
            ProviderUtils.backupDatabase();
            id = 0;
        }

        return id;
    }

    @Override
    public boolean requiresTransaction() {
        return false;
    }

}
