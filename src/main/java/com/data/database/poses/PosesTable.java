/*
 * Describes the poses table: defineColumns lists nineteen current columns, and
 * getUpgradeStatements adds sex, twin and start_order to tables made before versions 5 and 6. The
 * blocks are appended in version order, so a multi-step upgrade runs the older ALTERs first.
 */
package com.data.database.poses;

import static com.data.database.schema.TableSchema.ColumnType.BLOB;
import static com.data.database.schema.TableSchema.ColumnType.INTEGER;
import static com.data.database.schema.TableSchema.ColumnType.LONG;
import static com.data.database.schema.TableSchema.ColumnType.TEXT;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PosesTable extends TableSchema {
    @Override
    public String getTableName() {
        return "poses";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("external_id", LONG);
        map.put("cleaning", TEXT);
        map.put("food", BLOB);
        map.put("free", INTEGER);
        map.put("sname", BLOB);
        map.put("name", BLOB);
        map.put("description", BLOB);
        map.put("instruction", BLOB);
        map.put("version", INTEGER);
        // favorite and sex are built with withDefault(true, ...). For sex, the value 2 matches the
        // DEFAULT 2 in the version 5 ALTER statement.
        map.put("favorite", INTEGER.withDefault(true,0));
        map.put("schedule", BLOB);
        map.put("caveats", BLOB);
        map.put("symmetric", INTEGER);
        map.put("level_id", LONG);
        map.put("pose_order", INTEGER);
        map.put("active", INTEGER);
        map.put("sex", INTEGER.withDefault(true,2));
        map.put("twin", LONG);
        map.put("start_order", INTEGER);
    }

    @Override
    public String getTableConstraints() {
        return null;
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        List<String> list = new ArrayList<>();
        // For example, 4 to 6 gives four statements: add sex, add twin, add start_order, then set
        // sex to 2. An upgrade from 5 to 6 skips the first one.
        if (oldVersion < 5 && newVersion >= 5) {
            list.add("ALTER TABLE poses ADD sex INTEGER DEFAULT 2");
        }
        if (oldVersion < 6 && newVersion >= 6) {
            list.add("ALTER TABLE poses ADD twin LONG");
            list.add("ALTER TABLE poses ADD start_order INTEGER");
            // This UPDATE relies on sex already existing, either from the block above or from an
            // earlier version. It overwrites sex on every existing row, not only rows without a
            // value.
            list.add("UPDATE poses SET sex=2");
        }

        return list;
    }
}
