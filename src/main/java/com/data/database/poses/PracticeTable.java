/*
 * Describes practice_table: defineColumns lists its 28 current columns, and getUpgradeStatements
 * returns the ALTER and UPDATE statements that take an older table through versions 2 to 14.
 * Blocks are appended in ascending version order, and within a block each column is added before
 * any UPDATE that writes it.
 */
package com.data.database.poses;

import static com.data.database.schema.TableSchema.ColumnType.BLOB;
import static com.data.database.schema.TableSchema.ColumnType.FLOAT;
import static com.data.database.schema.TableSchema.ColumnType.INTEGER;
import static com.data.database.schema.TableSchema.ColumnType.LONG;
import static com.data.database.schema.TableSchema.ColumnType.TEXT;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PracticeTable extends TableSchema {
    @Override
    public String getTableName() {
        return "practice_table";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("favorite", INTEGER);
        map.put("name", BLOB);
        map.put("duration", LONG);
        map.put("stopped_at", INTEGER);
        map.put("updated_at", LONG);
        map.put("description", BLOB);
        map.put("external_id", TEXT);
        map.put("count_of_poses", INTEGER);
        map.put("source_type", INTEGER);
        map.put("iap_id", TEXT);
        map.put("active", INTEGER);
        map.put("need_update", INTEGER);
        map.put("version", INTEGER);
        map.put("practice_order", INTEGER);
        map.put("complexity", INTEGER);
        map.put("need_download", INTEGER);
        map.put("practice_from", INTEGER);
        // sex uses withDefault(true, 2), the same 2 that the version 5 ALTER puts in its DEFAULT
        // clause.
        map.put("sex", INTEGER.withDefault(true,2));
        map.put("download", INTEGER);
        map.put("price", FLOAT);
        map.put("currency", TEXT);
        map.put("size", INTEGER);
        map.put("stream", TEXT);
        map.put("meta", TEXT);
        map.put("category_ext_id", LONG);
        map.put("count_of_opening", INTEGER);
        map.put("featured", INTEGER);
        map.put("time_type", INTEGER);
    }

    @Override
    public String getTableConstraints() {
        return null;
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        List<String> list = new ArrayList<>();
        // Each block applies when oldVersion is below its threshold and newVersion is at or above
        // it. For example, 3 to 14 skips this block and collects 15 statements from the blocks for
        // 4, 5, 6, 9, 10, 12, 13 and 14.
        if (oldVersion < 2 && newVersion >= 2) {
            list.add("ALTER TABLE practice_table ADD need_download INTEGER DEFAULT 0");
            // This UPDATE writes complexity, which the ALTER above does not add, so it depends on
            // complexity already being in the table.
            list.add("UPDATE practice_table SET complexity=4 WHERE source_type=1");
        }
        if (oldVersion < 4 && newVersion >= 4) {
            // The ALTER must come first: the two UPDATEs below write practice_from and would fail
            // on a table without that column.
            list.add("ALTER TABLE practice_table ADD practice_from INTEGER DEFAULT 0");
            list.add("UPDATE practice_table SET practice_from=1 WHERE source_type=1");
            list.add("UPDATE practice_table SET practice_from=1 WHERE external_id IN (11, 12)");
        }
        if (oldVersion < 5 && newVersion >= 5) {
            list.add("ALTER TABLE practice_table ADD sex INTEGER DEFAULT 2");
        }

        if (oldVersion < 6 && newVersion >= 6) {
            // From 5 to 6 only this UPDATE runs, since sex already exists. From 4 to 6, the ALTER
            // above sets DEFAULT 2 and this line then writes 2 into every row.
            list.add("UPDATE practice_table SET sex=2");
        }

        if (oldVersion < 9 && newVersion >= 9) {
            list.add("ALTER TABLE practice_table ADD download INTEGER DEFAULT 0");
            list.add("ALTER TABLE practice_table ADD price FLOAT");
            list.add("ALTER TABLE practice_table ADD currency TEXT");
            list.add("ALTER TABLE practice_table ADD size INTEGER");
        }
        if (oldVersion < 10 && newVersion >= 10) {
            list.add("ALTER TABLE practice_table ADD stream TEXT");
            list.add("ALTER TABLE practice_table ADD meta TEXT");
        }
        if (oldVersion < 12 && newVersion >= 12) {
            // Existing rows receive 3 through the DEFAULT clause.
            list.add("ALTER TABLE practice_table ADD count_of_opening INTEGER DEFAULT 3");
        }
        if (oldVersion < 13 && newVersion >= 13) {
            list.add("ALTER TABLE practice_table ADD category_ext_id LONG");
        }

        if (oldVersion < 14 && newVersion >= 14) {
            list.add("ALTER TABLE practice_table ADD featured INTEGER DEFAULT 0");
            list.add("ALTER TABLE practice_table ADD time_type INTEGER DEFAULT 0");
        }
        // The list is empty when no threshold lies between the two versions, for example from 14
        // to 14.
        return list;
    }
}
