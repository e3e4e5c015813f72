/*
 * Describes practice_poses_table, linking a LONG pose_id to a LONG practice_id with an INTEGER
 * sort_order per row; its constraints are returned as null.
 */
package com.data.database.poses;

import static com.data.database.schema.TableSchema.ColumnType.INTEGER;
import static com.data.database.schema.TableSchema.ColumnType.LONG;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.Map;

public class PracticePosesTable extends TableSchema {
    @Override
    public String getTableName() {
        return "practice_poses_table";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("pose_id", LONG);
        map.put("practice_id", LONG);
        map.put("sort_order", INTEGER);
    }

    @Override
    public String getTableConstraints() {
        return null;
    }
}
