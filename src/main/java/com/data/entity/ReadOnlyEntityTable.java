/*
 * Table mapping that can read entities but throws RuntimeException whenever asked for
 * ContentValues.
 */
package com.data.entity;

import android.content.ContentValues;

public abstract class ReadOnlyEntityTable<T extends Identifiable> implements EntityTable<T> {

	@Override
	public final ContentValues getContentValues(T item) {
		throw new RuntimeException("not supported");
	}
}
