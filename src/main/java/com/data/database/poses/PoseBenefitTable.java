/*
 * Describes the pose_benefit table as a pair of LONG ids, pose_id and benefit_id, one pair per
 * row, and returns null for its constraints.
 */
package com.data.database.poses;

import static com.data.database.schema.TableSchema.ColumnType.LONG;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.Map;

public class PoseBenefitTable extends TableSchema {
    @Override
    public String getTableName() {
        return "pose_benefit";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("pose_id", LONG);
        map.put("benefit_id", LONG);
    }

    @Override
    public String getTableConstraints() {
        return null;
    }
}
