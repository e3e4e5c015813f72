/*
 * Serves a list held in memory as a DataSet by position; the list is kept by reference, a null
 * list reads as empty, and close has nothing to release.
 */
package com.data.dataset;

import com.data.entity.Entity;

import java.util.List;

/**
 * DataSet to represent some list of objects
 * @param <T> entity object type
 */
public class ListDataSet<T extends Entity> implements DataSet {

    protected List<T> items;

    private Exception error;

    @Override
    public T get(int position) {
        return readItem(position);
    }

    public ListDataSet(List<T> items, Exception error) {
        this.error = error;
        this.items = items;
    }


    public ListDataSet(List<T> items) {
        this(items, null);
    }

    public T getItem(int position) {
        return readItem(position);
    }

    public T readItem(int position) {
        T item = null;

        // Out-of-range positions return null instead of throwing; for example, with 3 items
        // position 3 fails the size check and -1 fails the lower bound.
        if (items != null && items.size() > position && position > -1) {
            item = items.get(position);
        }

        return item;
    }

    @Override
    public long getIdAt(int position) {
        // Returns -1 for a missing item, the same marker CursorDataSet uses.
        return readItem(position) != null ? readItem(position).getId() : -1;
    }

    @Override
    public int size() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Exception getError() {
        return error;
    }

    @Override
    public void close() {
        // no op
    }
}
