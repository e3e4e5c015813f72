/*
 * Declares the benefits lookup table: an external_id, a version, a sort_order and a BLOB name,
 * with no upgrade statements.
 */
package com.data.database.lookup;

import com.data.database.schema.TableSchema;

import java.util.Map;

public class BenefitsTable extends TableSchema
{
    @Override
    public String getTableName()
    {
        return "benefits";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns)
    {
        columns.put("external_id", ColumnType.LONG);
        columns.put("version", ColumnType.INTEGER);
        columns.put("sort_order", ColumnType.INTEGER);
        columns.put("name", ColumnType.BLOB);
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
