/*
 * Describes the albums table by returning its name and writing thirteen column names and types
 * into the supplied map. getTableName and defineColumns are its only overrides, so every other
 * behaviour comes from TableSchema.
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

public class AlbumsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "albums";
    }

    @Override
    public void defineColumns(Map<String, ColumnType> map) {
        // Each key is a column name. A second put with the same key would replace the earlier
        // type, so the names here must stay unique.
        map.put("external_id", LONG);
        map.put("duration", INTEGER);
        map.put("description", BLOB);
        map.put("sort_order", INTEGER);
        map.put("create_date", LONG);
        map.put("iap_id", TEXT);
        map.put("name", BLOB);
        map.put("version", INTEGER);
        map.put("count_of_tracks", INTEGER);
        map.put("price", FLOAT);
        map.put("currency", TEXT);
        map.put("is_bought", INTEGER);
        map.put("actual_iap_id", TEXT);
    }
}
