/*
 * Pairs a column name with an int that BaseDao uses as a back-reference result index.
 */
package com.data.database.batch;

public class ColumnValue {
    public final String name;
    public final int value;

    public ColumnValue(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
