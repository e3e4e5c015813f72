/*
 * Describes the media table as a generic row: a type, media_parent and media_sex, then numbered
 * data slots of TEXT, INTEGER and LONG columns. Its only upgrade step removes rows whose
 * media_parent is 2 when moving to version 6 or later.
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

public class MediaTable extends TableSchema {
    @Override
    public String getTableName() {
        return "media";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("type", INTEGER);
        map.put("media_parent", INTEGER);
        map.put("media_sex", INTEGER);
        // The slots are numbered per type: five TEXT, three INTEGER and two LONG.
        map.put("media_data1_string", TEXT);
        map.put("media_data2_string", TEXT);
        map.put("media_data3_string", TEXT);
        map.put("media_data4_string", TEXT);
        map.put("media_data5_string", TEXT);
        map.put("media_data1_int", INTEGER);
        map.put("media_data2_int", INTEGER);
        map.put("media_data3_int", INTEGER);
        map.put("media_data1_long", LONG);
        map.put("media_data2_long", LONG);
    }

    @Override
    public String getTableConstraints() {
        return null;
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        List<String> list = new ArrayList<>();
        // Applies only when crossing version 6. For example, 5 to 7 gives the single DELETE and 6
        // to 7 gives an empty list. The statement removes data rather than changing the schema.
        if (oldVersion < 6 && newVersion >= 6) {
            list.add("delete from media where media_parent=2");
        }

        return list;
    }
}
