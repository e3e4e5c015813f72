/*
 * Gives the content URI of the "messages_user_table" route, code 100.
 */
package yoga.data.database.table;

import android.net.Uri;

import yoga.data.database.YogaProvider;

public class MessagesUserTable {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "messages_user_table");

}
