/*
 * Declares user_table, which stores a user's external id, an integer user type, and an fb_id and
 * fb_name as text. Its only upgrade step is at version 5.
 */
package com.data.database.messages;

import com.data.database.schema.TableSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserTable extends TableSchema
{
    @Override
    public String getTableName()
    {
        return "user_table";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns)
    {
        columns.put("user_external_id", ColumnType.LONG);
        columns.put("user_type",ColumnType.INTEGER);
        columns.put("fb_id",ColumnType.TEXT);
        columns.put("fb_name",ColumnType.TEXT);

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

            // Only an upgrade that crosses version 5, such as 2→5 or 4→9, gets these two
            // statements: getDropSql first, then getCreateSql. Any other pair of versions returns
            // an empty list.
            if(oldVersion < 5 && newVersion >= 5)
            {
                    statements.add(getDropSql());
                    statements.add(getCreateSql());
             }


        return statements;
    }
}
