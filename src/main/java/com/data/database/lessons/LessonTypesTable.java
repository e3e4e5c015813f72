/*
 * Describes the lessons_types table as a pair of LONG ids, lessons_id and type_id, one pair per
 * row, with no upgrade or constraint overrides.
 */
package com.data.database.lessons;

import static com.data.database.schema.TableSchema.ColumnType.LONG;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.Map;

public class LessonTypesTable  extends TableSchema {
    @Override
    public String getTableName() {
        return "lessons_types";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("lessons_id", LONG);
        map.put("type_id", LONG);
    }
}
