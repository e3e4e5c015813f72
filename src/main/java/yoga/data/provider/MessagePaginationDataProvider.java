/*
 * Pages through the replies under one parent token, reading them from the local message table
 * through the content provider and fetching more from the server when the table runs short.
 * fetchPage picks the mode, then loadFromDb, loadFromServer and queryMessages update the shared
 * messages list and paginationResult, which carry the loaded rows and the date window between
 * calls. Rows reach callers only through createResult, which reads the messages field; the list
 * fetchPage returns is always empty. clearCache resets this state, so the next fetchPage repeats
 * the initial load.
 */
package yoga.data.provider;

import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import com.data.PageResult;
import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.LoaderParams;
import com.data.pager.PageLoader;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.post.ChildPosts.ChildPostsRequest;
import com.renvanix.http.post.ChildPosts.ChildPostsResult;

import java.util.ArrayList;
import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.database.query.MessageDao;
import yoga.data.item.MessagesResult;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.processor.sync.MessageProcessor;
import yoga.util.LogTimer;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.TimeFormatter;

public class MessagePaginationDataProvider extends PageLoader<MessageItemEntity> {
    private static final String TAG = MessagePaginationDataProvider.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    private static final MessageDao messageDao = new MessageDao();
    private static final MessageProcessor messageProcessor = new MessageProcessor();

    private String parentToken;
    /**
     * Null until the first load or after clearCache; while it is null, fetchPage takes the
     * initial-load path. Its counter and dates feed the next request.
     */
    private MessagesPaginationResult paginationResult;
    /**
     * Holds the rows of the latest query and is what createResult hands out. Each queryMessages
     * call replaces it.
     */
    private List<MessageItemEntity> messages;
    /**
     * Set by loadFromDb when a query returns fewer than 10 rows, which makes the initial load
     * fetch from the server.
     */
    private boolean needsReload;
    private int pageMode; // 1 - newer messages, 2 - next (older) page

    @Override
    public DataSet<MessageItemEntity> createResult(List<MessageItemEntity> items, boolean isLastPage, Exception e) {
        // The items argument is ignored; the messages field supplies the rows, together with the
        // mode and the reload flag.
        return new MessagesResult(messages, parentToken, pageMode, isLastPage, needsReload, e);
    }


    @Override
    public PageResult getPageResult() {
        return paginationResult;
    }

    @Override
    public List<MessageItemEntity> process(List<MessageItemEntity> messageItemEntities) {
        return new ArrayList<>(messageItemEntities);
    }

    public void clearCache() {
        paginationResult = null;
        if (messages != null) {
            messages.clear();
        }
    }


    @Override
    public List<MessageItemEntity> fetchPage(String query, LoaderParams params) {
        parentToken = params.getParam().getString("parent_token");
        boolean isRefresh = params.isRefresh();
        boolean isNextPage = params.isLoadMore();
        // Only a load-more that is not also a refresh asks for older rows (mode 2); refreshes and
        // first loads use mode 1.
        if (!isRefresh && isNextPage) {
            pageMode = 2;
        } else {
            pageMode = 1;
        }
        if (paginationResult == null) {
            paginationResult = loadFromDb(parentToken, null);
            // queryMessages never returns null, so messages is set here. An empty table or fewer
            // than 10 rows triggers a server fetch, after which the table is read again.
            if (messages.size() == 0 || needsReload) {
                try {
                    // The returned window is discarded and rebuilt from the reread rows. On a
                    // server error, the first DB read stays in place.
                    loadFromServer(parentToken, null);
                    messages.clear();
                    paginationResult = loadFromDb(parentToken, null);
                } catch (Exception e) {
                    if (DEBUG)
                        Logger.error(TAG, "load from server error", e);
                }
            }

        } else {
            if (isRefresh && !isNextPage) {
                if (DEBUG) {
                    Logger.debug(TAG, "reload messages");
                }
                // In mode 1 with a positive beforeDate, this returns every row newer than
                // beforeDate with no limit, so messages then holds only the new rows.
                messages = queryMessages(parentToken, paginationResult.beforeDate, paginationResult.afterDate);
                long newBefore = paginationResult.beforeDate;
                if (messages.size() > 0) {
                    MessageItemEntity firstMessage = messages.get(0);
                    // Rows come sorted by post_date descending, so the first row is the newest and
                    // becomes the new beforeDate.
                    newBefore = (firstMessage == null) ? 0: firstMessage.getPostDate();
                }
                paginationResult = new MessagesPaginationResult(paginationResult.hasMore, paginationResult.counter, newBefore, paginationResult.afterDate);
            } else {
                // Once no more pages are reported, load-more returns at once and messages keeps
                // its previous rows.
                if (!paginationResult.hasMore) {
                    return new ArrayList<>();
                }
                long start = System.currentTimeMillis();
                if (DEBUG) {
                    Logger.debug(TAG, "Start pagination " + TimeFormatter.formatUtcFromNow(start));
                }
                if (DEBUG) {
                    Logger.debug(TAG, "load from db " + messages.size() + " messages");
                }

                // The check uses the rows of the previous page. Fewer than 10 means the local
                // table ran short, so the server is asked first.
                if (messages.size() < 10) {
                    try {
                        paginationResult = loadFromServer(parentToken, paginationResult);
                    } catch (Exception e) {
                        if (DEBUG)
                            Logger.error(TAG, "load from server error", e);
                        // A failed request ends paging by clearing hasMore and the counter while
                        // keeping the date window.
                        paginationResult = new MessagesPaginationResult(false, 0, paginationResult.beforeDate, paginationResult.afterDate);
                    }
                    // In mode 2 the before argument is ignored, so this reads the 10 newest rows
                    // older than afterDate, and the oldest of them moves afterDate down.
                    messages = queryMessages(parentToken, 0, paginationResult.afterDate);
                    if (messages.size() > 0) {
                        MessageItemEntity lastMessage = messages.get(messages.size() - 1);
                        long newAfter = (lastMessage == null) ? 0 : lastMessage.getPostDate();
                        paginationResult = new MessagesPaginationResult(paginationResult.hasMore, paginationResult.counter, paginationResult.beforeDate, newAfter);
                    }
                } else {
                    // Reading the next local page also recomputes counter and needsReload. An
                    // empty page falls back to one server fetch followed by a second read.
                    paginationResult = loadFromDb(parentToken, paginationResult);
                    if (messages.size() == 0) {
                        try {
                            loadFromServer(parentToken, paginationResult);
                            messages.clear();
                            paginationResult = loadFromDb(parentToken, paginationResult);
                        } catch (Exception e) {
                            if (DEBUG)
                                Logger.error(TAG, "load from server error", e);
                        }
                    }
                }
                long end = System.currentTimeMillis();
                if (DEBUG) {
                    Logger.debug(TAG, "Finish pagination " + TimeFormatter.formatUtcFromNow(end));
                }
                // a pagination step takes at least 500 ms
                if (end - start < 500) {
                    SystemClock.sleep(500 - (end - start));
                }
            }
        }
        // Page content travels through the messages field, so the list handed back to the pager is
        // always empty.
        return new ArrayList<>();
    }

    /**
     * Fetches one batch of 10 replies starting at the current counter, stores them under the
     * parent token, and returns the lowest counter seen along with the server's hasMore flag. With
     * a null paginationResult, the counter and both dates start at 0.
     */
    private MessagesPaginationResult loadFromServer(String parentToken, MessagesPaginationResult paginationResult) {
        int counter = paginationResult == null? 0: paginationResult.counter;
        long before = paginationResult == null? 0: paginationResult.beforeDate;
        long after = paginationResult == null? 0: paginationResult.afterDate;
        boolean hasMore = false;
        MessagesPaginationResult result;
        // A load-more with counter 0 sends no request and reports hasMore as false.
        if (pageMode == 2 && counter == 0) {
            result = new MessagesPaginationResult(false, counter, before, after);
            return result;
        } else {
            // A blank token skips the request, which returns hasMore false with the counter
            // unchanged.
            if (!StringUtils.isBlankOrNull(parentToken)) {

                final ChildPostsResult data = JsonHttpClient.getInstance().checkHttpStatus(
                        new ChildPostsRequest(parentToken, counter, 10, 0));
                if (DEBUG) {
                    Logger.debug(TAG, "Load from server for counter" + counter + ", " + data.entities.length + " messages");
                }
                messageProcessor.saveIncomingMessagesWithToken(data.entities, parentToken, true);
                // Keeps the smallest counter. Starting at 40 with replies counted 39 down to 30
                // leaves 30; a starting counter of 0 stays 0 unless a reply has a negative
                // counter.
                for (int i = 0; i < data.entities.length; i++) {
                    if (counter > data.entities[i].counter) {
                        counter = data.entities[i].counter;
                    }
                }
                hasMore = data.hasMore;
            }

            if (DEBUG) {
                Logger.debug(TAG, "New counter " + counter);
            }
        }
        result = new MessagesPaginationResult(hasMore, counter, before, after);
        return result;
    }

    /**
     * Reads the local page for the current mode and derives a new window. The counter comes from
     * the first (newest) row. beforeDate moves in mode 1 and afterDate in mode 2, while a null
     * paginationResult starts both dates at 0 and updates both.
     */
    private MessagesPaginationResult loadFromDb(String parentToken, MessagesPaginationResult paginationResult) {
        int counter = 0;
        long before = paginationResult != null ? paginationResult.beforeDate : 0;
        long after = paginationResult != null ? paginationResult.afterDate : 0;
        final int limit = 10;
        boolean hasMore = false;
        MessagesPaginationResult result;
        if (DEBUG) {
            Logger.debug(TAG, "Load from DB limit " + limit);
        }
        messages = queryMessages(parentToken, before, after);
        if (messages != null) {
            if (messages.size() > 0) {
                counter = messages.get(0).getCounter();
            }
            // Because queryMessages never returns null, every DB read reports more pages; only a
            // server response or error clears hasMore.
            hasMore = true;
            if (messages.size() < limit) {
                needsReload = true;
                if (messages.size() > 0) {
                    // Example: a first load of rows dated 100 down to 91 sets beforeDate to 100
                    // and afterDate to 91.
                    if (pageMode == 1 || paginationResult == null) {
                        MessageItemEntity firstMessage = messages.get(0);
                        before = (firstMessage == null) ? 0: firstMessage.getPostDate();
                    }
                    if (pageMode == 2 || paginationResult == null) {
                        MessageItemEntity lastMessage = messages.get(messages.size() - 1);
                        after = (lastMessage == null) ? 0: lastMessage.getPostDate();
                    }
                }
            } else {
                needsReload = false;
                if (pageMode == 1 || paginationResult == null) {
                    before = messages.size() > 0 ? messages.get(0).getPostDate(): 0;
                }
                if (pageMode == 2 || paginationResult == null) {
                    after = messages.size() > 0 ? messages.get(messages.size() - 1).getPostDate(): 0;
                }
            }
        }

        result = new MessagesPaginationResult(hasMore, counter, before, after);
        return result;
    }

    /**
     * Picks one of three selections. Mode 1 with a positive before returns all rows newer than
     * before. Mode 2 with a positive after returns at most 10 rows older than after. Otherwise it
     * returns the 10 newest rows for the token.
     */
    private List<MessageItemEntity> queryMessages(String parentToken, long before, long after) {
        LogTimer timer = new LogTimer(TAG);
        if (DEBUG) {
            timer.start("doInBackground: query limit " + 10 + " before date " + before, " after Date " + after);
        }
        final EntityTable<MessageItemEntity> table = MessageItemEntity.ENTITY_CREATOR;
        Cursor cursor = null;
        try {
            String selection;
            String[] selectionArgs;
            String limitCountStr = "";
            if (before > 0 && pageMode == 1) {
                selection = "messages.parent_token=? " + "AND " + "messages.post_date>?";
                selectionArgs = new String[]{String.valueOf(parentToken), String.valueOf(before)};
                limitCountStr = "";

            } else if (after > 0 && pageMode == 2) {
                selection = "messages.parent_token=? " + "AND " + "messages.post_date<?";
                selectionArgs = new String[]{String.valueOf(parentToken), String.valueOf(after)};
                limitCountStr = " LIMIT " + String.valueOf(10);
            } else {
                selection = "messages.parent_token=?";
                selectionArgs = new String[]{String.valueOf(parentToken)};
                limitCountStr = " LIMIT " + String.valueOf(10);
            }
            if (DEBUG)
                Logger.debug(TAG, "Load comments selection=" + selection + ", arg=" + selectionArgs + ", limit=" + limitCountStr);
            // LIMIT is appended to the sort-order string because this query call has no separate
            // limit argument.
            cursor = YogaApplication.getAppContext().getContentResolver().query(table.getContentUri(), table.getProjections(), selection,
                    selectionArgs, "messages.post_date DESC" + limitCountStr);
            if (DEBUG) {
                timer.loop("doInBackground:", "query message finished, count=" + (cursor != null ? cursor.getCount() : -1) + "before date " + before + " after Date " + after);
            }
            if (cursor != null) {
                cursor.getCount();
            }
        } catch (Exception e) {
            // On failure the cursor is closed here and an empty list is returned, so callers never
            // receive null.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (DEBUG)
                timer.stop("doInBackground: query failed" , "");
            if (DEBUG)
                Log.e(TAG, "doInBackground: " + e.getMessage(), e);
            return new ArrayList<>();
        }

        List<MessageItemEntity> foundMessages = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MessageItemEntity messageItemEntity = table.create(cursor);
                if (DEBUG)
                    Logger.debug(TAG, "Add message with id " + messageItemEntity.getId() + " to show.");
                foundMessages.add(messageItemEntity);
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it has rows.
        if (cursor != null) {
            cursor.close();
        }

        return foundMessages;
    }

    /**
     * Page state kept between calls: counter is the reply counter used for the next server
     * request, beforeDate is the post date of the newest loaded row, and afterDate is that of the
     * oldest. As a non-static inner class, each instance belongs to a provider instance.
     */
    public class MessagesPaginationResult extends PageResult {
        public final int counter;
        public final long beforeDate;
        public final long afterDate;
        public MessagesPaginationResult(boolean hasMore, int counter, long before, long after) {
            super(hasMore);
            this.counter = counter;
            this.beforeDate = before;
            this.afterDate = after;
        }
    }

}
