/*
 * Maps one entity type to its table: the projected columns, the id column's index, conversion
 * between rows, objects and ContentValues, and the content URI.
 */
package com.data.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public interface EntityTable<T extends Identifiable> {

	String[] getProjections();

	int getIdColumnPos();

	T create(Cursor cursor);

	List<T> createList();

	ContentValues getContentValues(T item);

	Uri getContentUri();
}
