/*
 * Declares the goals table with its 27 typed columns and the SQL that upgrades older databases
 * through versions 10 and 13. The two version checks are independent, so one upgrade can collect
 * both blocks, in ascending version order. Text content such as name, description and schedule is
 * BLOB, while media and price details are TEXT or FLOAT.
 */
package com.data.database.goals;

import com.data.database.schema.TableSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoalsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "goals";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns) {
        columns.put("external_id", ColumnType.LONG);
        columns.put("caveats", ColumnType.TEXT);
        columns.put("description", ColumnType.BLOB);
        columns.put("voice_m", ColumnType.TEXT);
        columns.put("schedule", ColumnType.BLOB);
        columns.put("food", ColumnType.TEXT);
        columns.put("voice_f", ColumnType.TEXT);
        columns.put("cleaning", ColumnType.TEXT);
        columns.put("version", ColumnType.INTEGER);
        columns.put("video_f", ColumnType.TEXT);
        columns.put("name", ColumnType.BLOB);
        columns.put("video_m", ColumnType.TEXT);
        columns.put("goal_order", ColumnType.INTEGER);
        columns.put("in_app_id", ColumnType.TEXT);
        columns.put("level_id", ColumnType.LONG);
        columns.put("count_of_weeks", ColumnType.INTEGER);
        columns.put("count_of_lessons", ColumnType.INTEGER);
        columns.put("recent_time", ColumnType.LONG);
        columns.put("price", ColumnType.FLOAT);
        columns.put("currency", ColumnType.TEXT);
        columns.put("course_type", ColumnType.INTEGER);
        columns.put("count_of_opening", ColumnType.INTEGER);
        columns.put("active", ColumnType.INTEGER);
        columns.put("category_id", ColumnType.LONG);
        columns.put("status", ColumnType.INTEGER);
        columns.put("favorite", ColumnType.INTEGER);
        columns.put("featured", ColumnType.INTEGER);
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        List<String> statements = new ArrayList<>();

        // Adds favorite with a default of 0, so existing rows read 0 rather than null. For
        // example, 9→10 and 8→13 include this statement, while 10→13 does not.
        if (oldVersion < 10 && newVersion >= 10) {
            statements.add("ALTER TABLE goals ADD favorite INTEGER DEFAULT 0");
        }

        // Adds featured with a default of 0, then gives six goals, picked by external_id, the
        // values 1 to 6. The UPDATEs depend on the preceding ALTER, and every other goal keeps 0.
        // A 9→13 upgrade therefore returns eight statements: the favorite ALTER, then these seven.
        if (oldVersion < 13 && newVersion >= 13) {
            statements.add("ALTER TABLE goals ADD featured INTEGER DEFAULT 0");
            statements.add("UPDATE goals SET featured=2 WHERE external_id=103");
            statements.add("UPDATE goals SET featured=1 WHERE external_id=108");
            statements.add("UPDATE goals SET featured=5 WHERE external_id=107");
            statements.add("UPDATE goals SET featured=4 WHERE external_id=104");
            statements.add("UPDATE goals SET featured=3 WHERE external_id=101");
            statements.add("UPDATE goals SET featured=6 WHERE external_id=204");
        }

        return statements;
    }
}
