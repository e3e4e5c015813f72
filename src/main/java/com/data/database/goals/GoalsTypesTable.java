package com.data.database.goals;

import com.data.database.schema.TableSchema;

import java.util.Map;

/**
 * Join table linking a goal_id to a type_id, with no uniqueness enforced.
 */
public class GoalsTypesTable extends TableSchema
{
    @Override
    public String getTableName()
    {
        return "goals_types";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns)
    {
        columns.put("goal_id", ColumnType.LONG);
        columns.put("type_id", ColumnType.LONG);

    }
}
