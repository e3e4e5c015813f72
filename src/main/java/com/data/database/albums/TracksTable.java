/*
 * Describes the tracks table: its name plus seventeen typed columns written into the caller's map.
 * It overrides no upgrade method, so it adds no migration statements of its own.
 */
package com.data.database.albums;

import static com.data.database.schema.TableSchema.ColumnType.BLOB;
import static com.data.database.schema.TableSchema.ColumnType.FLOAT;
import static com.data.database.schema.TableSchema.ColumnType.INTEGER;
import static com.data.database.schema.TableSchema.ColumnType.LONG;
import static com.data.database.schema.TableSchema.ColumnType.TEXT;

import com.data.database.schema.TableSchema;
import com.data.database.schema.TableSchema.ColumnType;
import java.util.Map;

public class TracksTable extends TableSchema {
    @Override
    public String getTableName() {
        return "tracks";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        // external_id and track_id are both LONG. Text fields are TEXT, except name, which is BLOB
        // as in AlbumsTable; price is FLOAT and the flag-like columns are INTEGER.
        map.put("external_id", LONG);
        map.put("track_id", LONG);
        map.put("duration", INTEGER);
        map.put("sort_order", INTEGER);
        map.put("create_date", LONG);
        map.put("iap_id", TEXT);
        map.put("demo_url", TEXT);
        map.put("name", BLOB);
        map.put("version", INTEGER);
        map.put("types", INTEGER);
        map.put("url", TEXT);
        map.put("demo_duration", INTEGER);
        map.put("price", FLOAT);
        map.put("currency", TEXT);
        map.put("is_bought", INTEGER);
        map.put("bought_time", LONG);
        map.put("enable", INTEGER);
    }
}
