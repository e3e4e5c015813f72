/*
 * Declares the messages table: 28 typed columns, including generic data slots of three kinds
 * (three string, two int and two long), plus upgrade SQL for versions 5 and 9. The version checks
 * are independent and are evaluated in ascending order, so the statements come back in the order
 * they must run.
 */
package com.data.database.messages;

import com.data.database.schema.TableSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessagesTable extends TableSchema
{
    @Override
    public String getTableName()
    {
        return "messages";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns)
    {
        columns.put("status", ColumnType.INTEGER);
        columns.put("token", ColumnType.TEXT);
        columns.put("message_type", ColumnType.INTEGER);
        columns.put("media_type",ColumnType.INTEGER);
        columns.put("user_id", ColumnType.LONG);
        columns.put("post_date", ColumnType.LONG);
        columns.put("counter", ColumnType.INTEGER);
        columns.put("data1_string", ColumnType.TEXT);
        columns.put("data2_string", ColumnType.TEXT);
        columns.put("data3_string", ColumnType.TEXT);
        columns.put("data1_int", ColumnType.INTEGER);
        columns.put("data2_int", ColumnType.INTEGER);
        columns.put("data1_long", ColumnType.LONG);
        columns.put("data2_long", ColumnType.LONG);
        columns.put("uuid", ColumnType.LONG);
        columns.put("entity_id",ColumnType.LONG);
        columns.put("entity_type",ColumnType.INTEGER);
        columns.put("expert",ColumnType.INTEGER);
        columns.put("share",ColumnType.INTEGER);
        columns.put("child_count",ColumnType.INTEGER);
        columns.put("media_token",ColumnType.TEXT);
        columns.put("i_liked",ColumnType.INTEGER);
        columns.put("seq",ColumnType.LONG);
        columns.put("media_small_token",ColumnType.TEXT);
        columns.put("abuse_count",ColumnType.INTEGER);
        columns.put("likes_count",ColumnType.INTEGER);
        columns.put("hidden",ColumnType.INTEGER);
        columns.put("parent_token",ColumnType.TEXT);
    }

    @Override
    public String getTableConstraints()
    {
        return null;
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion)
    {
        List<String> statements = new ArrayList<>();

        // Any upgrade that starts below version 5 and ends at 5 or later queues the statements
        // from getDropSql and then getCreateSql, in that order. For example, 3→5 returns exactly
        // these two statements.
        if(oldVersion < 5 && newVersion >= 5)
        {

                statements.add(getDropSql());
                statements.add(getCreateSql());


        }
        // Checked separately from the block above, so a 4→9 upgrade returns the two statements
        // from getDropSql and getCreateSql followed by this ALTER. A 5→9 upgrade returns only the
        // ALTER, and 9→10 returns an empty list.
        if(oldVersion < 9 && newVersion >= 9)
        {
            statements.add("ALTER TABLE messages ADD parent_token TEXT");
        }

        return statements;
    }
}
