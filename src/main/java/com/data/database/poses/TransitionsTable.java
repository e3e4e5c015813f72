/*
 * Describes the transitions table: eight columns, including LONG external_id, prev_pose_id and
 * next_pose_id. Its upgrade step, applied when crossing version 6, deletes every row and leaves
 * the schema unchanged.
 */
package com.data.database.poses;

import static com.data.database.schema.TableSchema.ColumnType.INTEGER;
import static com.data.database.schema.TableSchema.ColumnType.LONG;
import static com.data.database.schema.TableSchema.ColumnType.TEXT;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransitionsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "transitions";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("external_id", LONG);
        map.put("version", INTEGER);
        map.put("complex", INTEGER);
        map.put("description", TEXT);
        map.put("duration", INTEGER);
        map.put("size", INTEGER);
        map.put("prev_pose_id", LONG);
        map.put("next_pose_id", LONG);
    }

    @Override
    public String getTableConstraints() {
        return null;
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        List<String> list = new ArrayList<>();
        // For example, 5 to 6 or 3 to 14 yields the single DELETE, while 6 to 14 yields an empty
        // list, so rows written from version 6 onward survive later upgrades.
        if (oldVersion < 6 && newVersion >= 6) {
            list.add("delete from transitions");
        }

        return list;
    }
}
