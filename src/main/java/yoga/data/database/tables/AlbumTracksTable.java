/*
 * Gives TableHelper the table name "album_tracks"; no methods are overridden.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class AlbumTracksTable extends TableHelper {


    public AlbumTracksTable() {
        super("album_tracks");
    }
}
