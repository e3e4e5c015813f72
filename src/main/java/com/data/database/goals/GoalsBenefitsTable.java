/*
 * Declares the goals_benefits table, which holds only two LONG columns pairing a goal_id with a
 * benefit_id, and overrides no upgrade statements.
 */
package com.data.database.goals;

import com.data.database.schema.TableSchema;

import java.util.Map;

public class GoalsBenefitsTable extends TableSchema
{
    @Override
    public String getTableName()
    {
        return "goals_benefits";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns)
    {
        columns.put("goal_id", ColumnType.LONG);
        columns.put("benefit_id", ColumnType.LONG);
    }
}
