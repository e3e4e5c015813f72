/*
 * Reads messages with the user_table row for each message's user_id attached and returns one
 * result per messages._id via rawQuery.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class MessagesUserTableQuery extends UnsupportedWriteHelper {


    public MessagesUserTableQuery() {
        super("messages_user_table");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("messages");
        // Messages whose user_id matches no user row keep null user columns rather than being
        // dropped.
        builder.leftJoin("user_table", "_id", "messages", "user_id");
        builder.where(selection);
        builder.groupBy("messages._id");
        // The groupBy text orders the result, and the sortOrder text limits it.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        // The selectionArgs fill the ? placeholders in the selection.
        return database.rawQuery(builder.build(), selectionArgs);
    }

}
