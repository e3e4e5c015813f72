/*
 * Gives the content URI of the "album_tracks" route, code 30, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class AlbumTracksTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "album_tracks");

}
