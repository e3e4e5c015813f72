/*
 * Presents the rows of a cursor as entities by position, building each through the EntityTable and
 * keeping up to 50 built entities in an LRU cache keyed by position. A null or closed cursor reads
 * as empty, and close releases both cursor and cache.
 */
package com.data.dataset;

import android.database.Cursor;
import android.util.LruCache;

import com.data.entity.Entity;
import com.data.entity.EntityTable;

public class CursorDataSet<T extends Entity> implements DataSet {
	
	private Cursor cursor;
	
	private EntityTable<T> table;
	
	private Exception error;
	
	/**
	 * Keyed by row position, so cached entries match the data only while the cursor's rows stay
	 * the same; close evicts everything.
	 */
	private LruCache<Integer, T> cache = new LruCache<Integer, T>(50);
	
	@Override
	public T get(int position) {
		return readItem(position);
	}
	
	/**
	 * 
	 * @param cursor pre-read cursor
	 */
	public CursorDataSet(Cursor cursor, EntityTable<T> table, Exception error) {
		this.error = error;
		this.cursor = cursor;
		this.table = table;
	}

	/**
	 * 
	 * @param cursor pre-read cursor
	 */
	public CursorDataSet(Cursor cursor, EntityTable<T> table) {
		this(cursor, table, null);
	}
	
	public T getItem(int position) {
		return readItem(position);
	}

	public T readItem(int position) {
		T item = null;
		// table.create reads the current row, so the cursor is moved first; a position out of
		// range makes moveToPosition fail and null is returned.
		if (isOpen() && cursor.moveToPosition(position)) {
			
			item = cache.get(position);
			if (item == null) {
				item = table.create(cursor);
				cache.put(position, item);
			}
		}
		return item;
	}

    @Override
    public long getIdAt(int position) {
        if (isOpen() && cursor.moveToPosition(position)) {
            // Reads the id from the column index the table reports, and returns -1 when the cursor
            // is closed or the position is out of range.
            return cursor.getLong(table.getIdColumnPos());
        }
        return -1;
    }

    @Override
	public int size() {
		return isOpen() ? cursor.getCount() : 0;
	}

	@Override
	public Exception getError() {
		return error;
	}

	@Override
	public void close() {
		if (isOpen()) {
			cursor.close();
		}
		cache.evictAll();
	}
	
	
	public boolean isOpen() {
		return (cursor != null && !cursor.isClosed());
	}
}
