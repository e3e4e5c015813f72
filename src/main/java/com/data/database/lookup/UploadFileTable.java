/*
 * Declares the upload_file table, whose rows hold a source path, an integer file type, a
 * pending_id and a media token, and which overrides no upgrade statements.
 */
package com.data.database.lookup;

import com.data.database.schema.TableSchema;

import java.util.Map;

public class UploadFileTable extends TableSchema
{
    @Override
    public String getTableName()
    {
        return "upload_file";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> columns)
    {
        columns.put("source_path",ColumnType.TEXT);
        columns.put("file_type",ColumnType.INTEGER);
        columns.put("pending_id",ColumnType.LONG);
        columns.put("media_token",ColumnType.TEXT);
    }
}
