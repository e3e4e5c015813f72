/*
 * Describes the album_tracks table for TableSchema: a table name and two LONG id columns, album_id
 * and track_id, with no upgrade statements of its own.
 */
package com.data.database.albums;

import static com.data.database.schema.TableSchema.ColumnType.LONG;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.Map;

public class AlbumTracksTable extends TableSchema {
    @Override
    public String getTableName() {
        return "album_tracks";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        map.put("album_id", LONG);
        map.put("track_id", LONG);
    }
}
