/*
 * Provides two static database utilities: beginTransactionSafely, which DatabaseProvider uses to
 * start each write transaction, and backupDatabase, which copies the app database file yoga.db
 * into a folder on external storage.
 */
package com.data.database.provider;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.data.AppSettings;
import com.data.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public final class ProviderUtils {
    public static void beginTransactionSafely(SQLiteDatabase db) {
        // Non-exclusive mode is used on API 11 to 15 and, from API 16, only when write-ahead
        // logging is on; the version test comes first so isWriteAheadLoggingEnabled, added in API
        // 16, is never reached on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || db.isWriteAheadLoggingEnabled())) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
    }

    public static void backupDatabase() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            // Nothing is copied unless external storage is writable, and any exception during the
            // copy is logged and swallowed.
            if (sd.canWrite()) {
                String backupDBFolder = AppSettings.dbPath;
                File currentDB = AppSettings.getAppContext().getDatabasePath("yoga.db");
                File backupDBFolderFile = new File(sd + "/" + backupDBFolder);
                File backupDBFile = new File(sd + "/" + backupDBFolder + "/yoga.db");

                if (AppSettings.debug) {
                    Logger.debug("ProviderUtils", "currentDB " + currentDB + ", backupDBFolder: " + backupDBFolderFile + ", backupDBFile: " + backupDBFile);
                }

                if (currentDB.exists()) {
                    backupDBFolderFile.mkdirs();

                    FileInputStream fis = new FileInputStream(currentDB);
                    FileChannel src = fis.getChannel();
                    // The target is sd/<dbPath>/yoga.db; FileOutputStream truncates an existing
                    // backup before the whole source is transferred.
                    FileOutputStream fos = new FileOutputStream(backupDBFile);
                    FileChannel dst = fos.getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else if (AppSettings.debug) {
                    Logger.info("ProviderUtils", "Current db not exist.");
                }
            }
        } catch (Exception e) {
            Log.e(ProviderUtils.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
