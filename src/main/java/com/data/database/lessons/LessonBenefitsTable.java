/*
 * Describes the lessons_benefits table as a pair of LONG ids, lesson_id and benefit_id, one pair
 * per row, with no upgrade or constraint overrides.
 */
package com.data.database.lessons;

import static com.data.database.schema.TableSchema.ColumnType.LONG;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.Map;

public class LessonBenefitsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "lessons_benefits";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("lesson_id", LONG);
        map.put("benefit_id", LONG);
    }
}
