/*
 * Keeps the inherited queryTable, while insert, bulk insert, delete and update each throw a
 * RuntimeException; DatabaseProvider does not catch it, so the call fails and any open transaction
 * ends without being marked successful.
 */
package com.data.database.provider.helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class UnsupportedWriteHelper extends TableHelper {
	public UnsupportedWriteHelper(String table) {
		super(table);
	}

	@Override
	public long insertRow(SQLiteDatabase db, ContentValues cv) {
		throw new RuntimeException("not supported");
	}

	@Override
	public int bulkInsertRows(SQLiteDatabase db, ContentValues[] contentValues) {
		throw new RuntimeException("not supported");
	}

	@Override
	public int deleteRows(Uri uri, SQLiteDatabase db, String selection, String[] selectionArgs) {
		throw new RuntimeException("not supported");
	}

	@Override
	public int updateRows(Uri uri, SQLiteDatabase db, ContentValues cv, String selection, String[] selectionArgs) {
		throw new RuntimeException("not supported");
	}
}
