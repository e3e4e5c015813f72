/*
 * Runs default operations on one named table, each passing its arguments straight to the matching
 * SQLiteDatabase call, and subclasses override single operations. The no-argument constructor
 * leaves the table name null.
 */
package com.data.database.provider.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class TableHelper {
   private String table;

	public TableHelper() {

	}

	public TableHelper(String table) {
		this.table = table;
	}

	public String getTableName() {
		return table;
	}

	public Cursor queryTable(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder, limit);
	}

	public long insertRow(SQLiteDatabase db, ContentValues cv) {
		return db.insert(table, null, cv);
	}
	
	public int bulkInsertRows(SQLiteDatabase db, ContentValues[] contentValues) {
		int num = 0;
		
		// Each row goes through insertRow, so subclass overrides apply per row; rows returning -1
		// are not counted, so three rows with one failure give 2.
		for (ContentValues contentValue : contentValues) {
			long rowId = insertRow(db, contentValue);
			
			if (rowId != -1) {
				++num;
			}
		}
		
		return num;
	}

	public int deleteRows(Uri uri, SQLiteDatabase db, String selection, String[] selectionArgs) {
		return db.delete(table, selection, selectionArgs);
	}

	public int updateRows(Uri uri, SQLiteDatabase db, ContentValues cv, String selection, String[] selectionArgs) {
		return db.update(table, cv, selection, selectionArgs);
	}

	/**
	 * DatabaseProvider wraps update calls in a transaction only while this returns true.
	 */
	public boolean requiresTransaction(){
		return true;
	}
}
