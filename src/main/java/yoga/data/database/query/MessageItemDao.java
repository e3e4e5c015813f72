/*
 * Lists MessageItemEntity rows whose filter columns come from the messages table and, for the
 * fb_id filters, from user_table. Rows are restricted to media type 101, one entity id, share 1
 * and hidden 0, and sorted newest post_date first. Two lookups include or exclude a set of fb_id
 * values: splitFbIds turns the caller's string into separate ids, placeholders builds one ? per
 * id, and fbIdSelectionArgs lays out the arguments in clause order. One more lookup fetches a
 * single row by entity id and counter.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yoga.data.model.forum.readonly.MessageItemEntity;

public class MessageItemDao extends BaseDao<MessageItemEntity> {

    public MessageItemDao() {
        super(MessageItemEntity.ENTITY_CREATOR);
    }

    public List<MessageItemEntity> listVisibleByEntity(long entityId) {
        String where = "messages.media_type=? AND messages.entity_id=? AND messages.share=? AND messages.hidden=?";

        String[] selectionArgs = new String[] {
                String.valueOf(101),
                String.valueOf(entityId),
                "1",
                String.valueOf(0)
        };

        String sortOrder = "messages.post_date DESC";

        return queryList(where, selectionArgs, sortOrder);
    }

    // fbIds holds the body of a quoted IN list; each value in it is bound separately.
    public List<MessageItemEntity> listByEntityAndFbIdIn(long entityId, String fbIds) {
        String[] ids = splitFbIds(fbIds);
        // The placeholder count comes from the same split array that fills the arguments, so the
        // clause and the argument array stay the same length.
        String where = "messages.media_type=? AND messages.entity_id=? AND user_table.fb_id IN(" + placeholders(ids.length)
                + ") AND messages.share=? AND messages.hidden=?";

        String[] selectionArgs = fbIdSelectionArgs(entityId, ids);

        String sortOrder = "messages.post_date DESC";

        return queryList(where, selectionArgs, sortOrder);
    }

    public List<MessageItemEntity> listByEntityAndFbIdNotIn(long entityId, String fbIds) {
        String[] ids = splitFbIds(fbIds);
        // Same clause as the IN form with NOT IN, so it returns the complementary rows for the
        // same entity, share and hidden filter.
        String where = "messages.media_type=? AND messages.entity_id=? AND user_table.fb_id NOT IN(" + placeholders(ids.length)
                + ") AND messages.share=? AND messages.hidden=?";

        String[] selectionArgs = fbIdSelectionArgs(entityId, ids);

        String sortOrder = "messages.post_date DESC";

        return queryList(where, selectionArgs, sortOrder);
    }

    private static String[] splitFbIds(String fbIds) {
        // Splits only at the quote-comma-quote separator, and limit -1 keeps trailing empty
        // entries. For example, a','b yields [a, b], an empty string yields one empty id, and null
        // becomes the single id "null" through String.valueOf.
        return String.valueOf(fbIds).split("','", -1);
    }

    /**
     * Joins count question marks with commas, so 3 gives ?,?,? and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * The order must mirror the clause: media type 101, entity id, each fb id, share 1, hidden 0.
     * With ids [a, b] and entity 9, this gives [101, 9, a, b, 1, 0].
     */
    private static String[] fbIdSelectionArgs(long entityId, String[] ids) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(101));
        args.add(String.valueOf(entityId));
        Collections.addAll(args, ids);
        args.add("1");
        args.add(String.valueOf(0));
        return args.toArray(new String[0]);
    }

    public MessageItemEntity getByEntityAndCounter(long entityId, long counter) {
        String where = "messages.entity_id=? AND messages.counter=?";

        String[] selectionArgs = new String[] {
                String.valueOf(entityId),
                String.valueOf(counter)
        };

        String sortOrder = "messages.post_date DESC";

        // Sorting by post_date descending hands queryFirstOrdered the newest matching row first.
        return queryFirstOrdered(where, selectionArgs, sortOrder);
    }
}
