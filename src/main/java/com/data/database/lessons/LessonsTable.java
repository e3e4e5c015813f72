/*
 * Describes the lessons table: defineColumns lists its 21 current columns, and
 * getUpgradeStatements returns the SQL that brings an older table up to that list. The columns
 * download, stream and meta appear both in the map and in the ALTER statements, so the two methods
 * must be changed together.
 */
package com.data.database.lessons;

import static com.data.database.schema.TableSchema.ColumnType.BLOB;
import static com.data.database.schema.TableSchema.ColumnType.INTEGER;
import static com.data.database.schema.TableSchema.ColumnType.LONG;
import static com.data.database.schema.TableSchema.ColumnType.TEXT;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LessonsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "lessons";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("duration", LONG);
        map.put("external_id", LONG);
        map.put("size", LONG);
        map.put("caveats", TEXT);
        map.put("description", BLOB);
        map.put("voice_m", TEXT);
        map.put("schedule", BLOB);
        map.put("food", TEXT);
        map.put("voice_f", TEXT);
        map.put("cleaning", TEXT);
        map.put("version", INTEGER);
        map.put("video_f", TEXT);
        map.put("name", BLOB);
        map.put("video_m", TEXT);
        map.put("complexity", INTEGER);
        map.put("level_id", LONG);
        map.put("count_of_poses", INTEGER);
        map.put("time_type", INTEGER);
        map.put("download", INTEGER);
        map.put("stream", TEXT);
        map.put("meta", TEXT);
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        List<String> list = new ArrayList<>();
        // A block applies when the step from oldVersion to newVersion crosses its threshold. For
        // example, 8 to 10 yields the download ALTER followed by the stream and meta ALTERs, while
        // 9 to 10 yields only the last two.
        if (oldVersion < 9 && newVersion >= 9) {
            list.add("ALTER TABLE lessons ADD download INTEGER");
        }
        if (oldVersion < 10 && newVersion >= 10) {
            list.add("ALTER TABLE lessons ADD stream TEXT");
            list.add("ALTER TABLE lessons ADD meta TEXT");
        }

        // The list is empty when no threshold is crossed, including whenever newVersion is not
        // above oldVersion.
        return list;
    }
}
