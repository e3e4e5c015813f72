/*
 * Describes the freezes table with INTEGER complexity and duration plus a LONG pose_id, and
 * overrides getTableConstraints.
 */
package com.data.database.poses;

import static com.data.database.schema.TableSchema.ColumnType.INTEGER;
import static com.data.database.schema.TableSchema.ColumnType.LONG;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.Map;

public class FreezesTable extends TableSchema {
    @Override
    public String getTableName() {
        return "freezes";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("complexity", INTEGER);
        map.put("duration", INTEGER);
        map.put("pose_id", LONG);
    }

    @Override
    public String getTableConstraints() {
        // Supplies no constraint text for this table; TableSchema decides how a null is handled.
        return null;
    }
}
