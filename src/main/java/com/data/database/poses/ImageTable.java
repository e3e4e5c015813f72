/*
 * Describes image_table: INTEGER media_parent and media_sex, a LONG parent_id, and five TEXT path
 * columns (xs, small, medium, large, xl). Its upgrade override returns an empty list and its
 * constraint override returns null.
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

public class ImageTable extends TableSchema {
    @Override
    public String getTableName() {
        return "image_table";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("media_parent", INTEGER);
        map.put("media_sex", INTEGER);
        // parent_id is LONG while media_parent is INTEGER; the names media_parent and media_sex
        // also appear as columns in MediaTable.
        map.put("parent_id", LONG);
        map.put("large_path", TEXT);
        map.put("small_path", TEXT);
        map.put("medium_path", TEXT);
        map.put("xl_path", TEXT);
        map.put("xs_path", TEXT);
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        // Returns a new empty list on every call, whatever the versions, so no upgrade statement
        // ever comes from this table.
        return new ArrayList<>();
    }

    @Override
    public String getTableConstraints() {
        return null;
    }
}
