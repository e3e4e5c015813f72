/*
 * Gives the URI of route "albums_tracks", code 107, distinct from "album_tracks".
 */
package yoga.data.database.table;

import android.net.Uri;

import yoga.data.database.YogaProvider;

public class AlbumsTracksTable {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "albums_tracks");
}
