/*
 * Describes the categories table to TableSchema: its name, its seven typed columns and the SQL
 * that brings an older database up to schema version 13. Names and descriptions are declared BLOB,
 * while the order and counter fields are INTEGER.
 */
package com.data.database.goals;

import com.data.database.schema.TableSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoriesTable extends TableSchema {
    @Override
    public String getTableName() {
        return "categories";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns) {
        columns.put("external_id", ColumnType.LONG);
        columns.put("name", ColumnType.BLOB);
        columns.put("description", ColumnType.BLOB);
        columns.put("version", ColumnType.INTEGER);
        columns.put("cat_order", ColumnType.INTEGER);
        columns.put("count_of_goals", ColumnType.INTEGER);
        columns.put("count_of_practices", ColumnType.INTEGER);
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        List<String> statements = new ArrayList<>();

        // Runs only when an upgrade crosses version 13. For example, 12→13 and 10→14 qualify, but
        // 13→14 and 5→12 return an empty list. The two ALTERs must come before the UPDATEs,
        // because the UPDATEs write into the columns the ALTERs add. The ALTERs set no default, so
        // rows whose external_id matches none of the listed values keep null counts.
        if (oldVersion < 13 && newVersion >= 13) {
            statements.add("ALTER TABLE categories ADD count_of_goals INTEGER");
            statements.add("ALTER TABLE categories ADD count_of_practices INTEGER");

            statements.add("UPDATE categories SET count_of_goals=12 WHERE external_id=101");
            statements.add("UPDATE categories SET count_of_goals=6 WHERE external_id=103");
            statements.add("UPDATE categories SET count_of_goals=10 WHERE external_id=102");

            statements.add("UPDATE categories SET count_of_practices=2 WHERE external_id=201");
            statements.add("UPDATE categories SET count_of_practices=9 WHERE external_id=205");
            statements.add("UPDATE categories SET count_of_practices=1 WHERE external_id=208");
            statements.add("UPDATE categories SET count_of_practices=6 WHERE external_id=203");
            statements.add("UPDATE categories SET count_of_practices=12 WHERE external_id=204");
            statements.add("UPDATE categories SET count_of_practices=6 WHERE external_id=202");
        }

        return statements;
    }
}
