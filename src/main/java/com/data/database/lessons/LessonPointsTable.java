/*
 * Describes the lesson_points table: each row pairs a LONG lesson_id with a LONG point_id and
 * carries an INTEGER sort_order, with no upgrade or constraint overrides.
 */
package com.data.database.lessons;

import static com.data.database.schema.TableSchema.ColumnType.INTEGER;
import static com.data.database.schema.TableSchema.ColumnType.LONG;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.Map;

public class LessonPointsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "lesson_points";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("lesson_id", LONG);
        map.put("point_id", LONG);
        map.put("sort_order", INTEGER);
    }
}
