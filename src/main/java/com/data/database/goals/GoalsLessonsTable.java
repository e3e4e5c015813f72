/*
 * Declares the goals_lessons table, which links a goal to a lesson with its order, completion and
 * activation fields, and upgrades older databases by adding one column at version 9.
 */
package com.data.database.goals;

import com.data.database.schema.TableSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoalsLessonsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "goals_lessons";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns) {
        columns.put("goal_id", ColumnType.LONG);
        columns.put("lesson_id", ColumnType.LONG);
        columns.put("lesson_order", ColumnType.INTEGER);
        columns.put("is_completed", ColumnType.INTEGER);
        columns.put("is_active", ColumnType.INTEGER);
        columns.put("activation_type", ColumnType.LONG);
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        List<String> statements = new ArrayList<>();

        // Only an upgrade that starts below version 9 and ends at 9 or later adds activation_type.
        // Existing rows hold null there because the ALTER gives no default.
        if (oldVersion < 9 && newVersion >= 9) {
            statements.add("ALTER TABLE goals_lessons ADD activation_type LONG");
        }

        return statements;
    }

}
