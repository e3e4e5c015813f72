/*
 * Declares the levels lookup table: an external_id, version, sort_order and BLOB name, plus a TEXT
 * iap_id and an INTEGER active flag.
 */
package com.data.database.lookup;

import com.data.database.schema.TableSchema;

import java.util.Map;

public class LevelsTable extends TableSchema
{
    @Override
    public String getTableName()
    {
        return "levels";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns)
    {
        columns.put("external_id", ColumnType.LONG);
        columns.put("version", ColumnType.INTEGER);
        columns.put("sort_order", ColumnType.INTEGER);
        columns.put("name", ColumnType.BLOB);
        columns.put("iap_id", ColumnType.TEXT);
        columns.put("active", ColumnType.INTEGER);
    }

    /**
     * Overridden to return null rather than any table constraint text.
     */
    @Override
    public String getTableConstraints()
    {
        return null;
    }
}
