/*
 * Serves the app's SQLite database through the ContentProvider API by routing each URI to a
 * TableHelper and running the requested operation on it. Each call opens the database with
 * openDatabase, looks up the helper in the shared static uriRouter, and for writes wraps the
 * helper call in a transaction started by ProviderUtils.beginTransactionSafely. A database that
 * cannot be opened gives a null or zero result, while a URI without a route makes getHelper throw
 * IllegalArgumentException. applyBatch runs every operation inside one outer transaction.
 */
package com.data.database.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;

import com.data.AppSettings;
import com.data.database.DatabaseHelper;
import com.data.database.provider.helper.ReadOnlyHelper;
import com.data.database.provider.helper.TableHelper;
import com.data.database.provider.helper.UriRouter;
import com.data.log.Logger;

import java.util.ArrayList;

public class DatabaseProvider extends ContentProvider {
	public static final String TAG = DatabaseProvider.class.getSimpleName();
	/**
	 * The false operand keeps this flag false whatever AppSettings.debug holds, so every log call
	 * guarded by it is skipped.
	 */
	public static final boolean DEBUG = false & AppSettings.debug;

	public static String getAuthority() {
		return AppSettings.appName;
	}

	/**
	 * Shared by all instances; a URI is served only after a route for it has been added with
	 * addRoute.
	 */
	protected static final UriRouter uriRouter = new UriRouter(UriMatcher.NO_MATCH);

	protected DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());

		return true;
	}

	protected SQLiteOpenHelper getDatabaseHelper() {
		return dbHelper;
	}

	// =========================== open database

	protected SQLiteDatabase openDatabase() {
		// Returns the writable database with write-ahead logging enabled on API 11 and later, or
		// null if opening fails.
		SQLiteDatabase db = null;

		try {
			db = getDatabaseHelper().getWritableDatabase();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				db.enableWriteAheadLogging();

				try {
					Cursor c = db.rawQuery("PRAGMA wal_autocheckpoint=1", null);
					if (c != null && !c.isClosed()) {
						c.close();
					}
				} catch (Exception e) {
					if (DEBUG) {
						Logger.error(TAG, e.getMessage(), e);
					}
				}
			}
		} catch (Exception e) {
			if (DEBUG) {
				Logger.error(TAG, e.getMessage(), e);
			}
			// Any failure while opening gives null, which query, insert and the other callers turn
			// into a null or zero result.
			db = null;
		}

		return db;
	}

	// =========================== uri helper

	protected TableHelper getHelper(Uri uri) {
		TableHelper providerHelper = uriRouter.getHelper(uri);

		if (providerHelper != null) {
			return providerHelper;
		} else {
			if (DEBUG) {
				Logger.info(TAG, "providerHelper not found, uri=" + uri);
			}

			throw new IllegalArgumentException(String.format("Can't match '%s' uri", uri));
		}
	}

	// =========================== getType

	@Override
	public String getType(Uri uri) {
		TableHelper providerTableHelper = uriRouter.getHelper(uri);

		if (providerTableHelper != null) {
			// Every routed URI reports the single-item MIME type built from its table name, so
			// table notes gives vnd.android.cursor.item/notes.
			return "vnd.android.cursor.item/" + providerTableHelper.getTableName();
		} else {
			if (DEBUG) {
				Logger.info(TAG, "providerHelper not found, uri=" + uri);
			}

			throw new IllegalArgumentException(String.format("Can't match '%s' uri", uri));
		}
	}

	// =========================== query

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (DEBUG) {
			Logger.debug(TAG, "query " + uri);
		}

		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return null;
		}

		TableHelper providerHelper = getHelper(uri);
		if (providerHelper == null) {
			return null;
		}

		// An optional LIMIT query parameter becomes the SQL limit, so a URI ending in ?LIMIT=20
		// passes 20; without it the value is null and no limit applies.
		String limit = uri.getQueryParameter("LIMIT");

		return providerHelper.queryTable(db, projection, selection, selectionArgs, sortOrder, limit);
	}

	// =========================== insert

	@Override
	public Uri insert(Uri uri, ContentValues cv) {
		if (DEBUG) {
			Logger.debug(TAG, "insert " + uri);
		}

		Uri result;
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			result = null;
		} else {
			TableHelper providerHelper = getHelper(uri);
			if (providerHelper == null) {
				result = null;
			} else {
				long rowId;
				// An exception from the helper skips setTransactionSuccessful, so endTransaction
				// rolls the insert back.
				ProviderUtils.beginTransactionSafely(db);
				try {
					rowId = providerHelper.insertRow(db, cv);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				// SQLiteDatabase.insert reports failure as -1, which becomes a null URI; otherwise
				// row id 42 under .../items gives .../items/42.
				result = (rowId == -1) ? null : Uri.withAppendedPath(uri, String.valueOf(rowId));
			}
		}

		return result;
	}

	// =========================== bulkInsert

	@Override
	public int bulkInsert(Uri uri, ContentValues[] contentValues) {
		if (DEBUG) {
			Logger.debug(TAG, "bulkInsert");
		}

		int num;

		SQLiteDatabase db = openDatabase();
		if (db == null) {
			num = 0;
		} else {
			TableHelper providerHelper = getHelper(uri);
			if (providerHelper == null) {
				num = 0;
			} else {
				// All rows go in one transaction, and the count includes only rows the helper
				// inserted successfully.
				ProviderUtils.beginTransactionSafely(db);
				try {
					num = providerHelper.bulkInsertRows(db, contentValues);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}

		return num;
	}

	// =========================== delete

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (DEBUG) {
			Logger.debug(TAG, "delete");
		}

		int num;

		SQLiteDatabase db = openDatabase();
		if (db == null) {
			num = 0;
		} else {
			TableHelper providerHelper = getHelper(uri);
			if (providerHelper == null) {
				num = 0;
			} else {
				ProviderUtils.beginTransactionSafely(db);
				try {
					num = providerHelper.deleteRows(uri, db, selection, selectionArgs);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}

		return num;
	}

	// =========================== update

	@Override
	public int update(Uri uri, ContentValues cv, String selection, String[] selectionArgs) {
		if (DEBUG) {
			Logger.debug(TAG, "update");
		}

		int num;
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			num = 0;
		} else {
			TableHelper providerHelper = getHelper(uri);
			if (providerHelper == null) {
				num = 0;
			} else {
				// Helpers that return false from requiresTransaction run their update directly,
				// outside any transaction.
				if (providerHelper.requiresTransaction()){
					ProviderUtils.beginTransactionSafely(db);
					try {
						num = providerHelper.updateRows(uri, db, cv, selection, selectionArgs);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}else{
					num = providerHelper.updateRows(uri, db, cv, selection, selectionArgs);
				}
			}
		}

		return num;
	}

	// =========================== applyBatch

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		if (DEBUG) {
			Logger.debug(TAG, "applyBatch");
		}

		ContentProviderResult[] result = new ContentProviderResult[operations.size()];

		SQLiteDatabase db = openDatabase();
		if (db == null) {
			// Without a database each operation is reported with a count of 0 and nothing is
			// applied.
			for (int i = 0; i < result.length; ++i) {
				result[i] = new ContentProviderResult(0);
			}
		} else {
			// One transaction covers the whole batch; an exception from any operation skips
			// setTransactionSuccessful, so endTransaction rolls back every change in the batch.
			ProviderUtils.beginTransactionSafely(db);
			try {
				for (int i = 0; i < operations.size(); ++i) {
					ContentProviderOperation operation = operations.get(i);
					TableHelper providerHelper = getHelper(operation.getUri());

					// Operations routed to a ReadOnlyHelper are not applied: its updateRows is
					// called with null values, selection and arguments, and the result slot stays
					// null.
					if (providerHelper instanceof ReadOnlyHelper) {
						result[i] = null;

						providerHelper.updateRows(operation.getUri(), db, null, null, null);

						continue;
					}

					// apply calls back into this provider's insert, update or delete, with earlier
					// results passed in for back-references; their own transactions nest inside
					// the outer one.
					result[i] = operations.get(i).apply(this, result, i);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return result;
	}
}
