/*
 * Reads and updates MessageEntity rows. It supports pending lookups filtered by status and message
 * type, lookups by token, the counter value under a parent token, and single-column or
 * multi-column updates keyed by the row's _id. Reads go through BaseDao's queryList, queryAll,
 * queryFirst and queryInt. Each update builds ContentValues, passes them to updateWhere with an
 * _id clause, and returns the int that updateWhere gives back.
 */
package yoga.data.database.query;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import java.util.List;

import yoga.data.database.table.MessagesTable;
import yoga.data.model.forum.mapping.MessageEntity;

public class MessageDao extends BaseDao<MessageEntity> {

    public MessageDao() {
        super(MessageEntity.ENTITY_CREATOR);
    }

    public List<MessageEntity> listPending() {
        String where = "(status=? OR status=? OR status=?) AND message_type=?";

        // Status may be 0, 5 or 1; the fourth argument binds message_type to 0. The list is
        // ordered by post_date.
        String[] selectionArgs = new String[] {
                String.valueOf(0),
                String.valueOf(5),
                String.valueOf(1),
                String.valueOf(0)
        };

        return queryList(where, selectionArgs, "post_date");
    }

    public List<MessageEntity> listAll() { return queryAll(); }

    public MessageEntity getByToken(String token) {
        String where = "token=?";
        String[] selectionArgs = new String[] { token };

        return queryFirst(where, selectionArgs);
    }

    public int countByParentToken(String parentToken) {
        String where = "parent_token=?";
        String[] selectionArgs = new String[] { parentToken };
        // Descending order puts the row with the largest counter first, so a first-row read of the
        // counter column gets the highest value under this parent token.
        String orderBy = "counter DESC";

        return queryInt(MessagesTable.contentUri, "counter", where, selectionArgs, orderBy);
    }

    public int updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }

    /**
     * All four columns change in one updateWhere call, so the row never holds the new token with
     * an old counter or status from this method.
     */
    public int updateMessage(long id, String token, int counter, int status, long postDate) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("token", token);
        values.put("counter", counter);
        values.put("post_date", postDate);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }

    public int updateChildCount(long id, int childCount) {
        ContentValues values = new ContentValues();
        values.put("child_count", childCount);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }

    public int updateData2(long id, String data2) {
        ContentValues values = new ContentValues();
        values.put("data2_string", data2);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }
}
