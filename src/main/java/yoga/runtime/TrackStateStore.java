package yoga.runtime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds the sync state of one session: the last update time plus failed flag for each of poses,
 * practices, levels and types, the set of ids that failed to load for each, and the pending
 * likes and dislikes.
 */
public class TrackStateStore {

    private static final String TAG = TrackStateStore.class.getSimpleName();

    // boxes
    final StateBox openedItem = new StateBox();
    final StateBox sharedItem = new StateBox();
    final StateBox downloadedItem = new StateBox();
    final StateBox promotedItem = new StateBox();

    // sets
    final IdSet openedSet = new IdSet();
    final IdSet sharedSet = new IdSet();
    final IdSet downloadedSet = new IdSet();
    final IdSet promotedSet = new IdSet();

    // custom
    final ReactionList reactions = new ReactionList();

    public TrackStateStore() {}

    /**
     * Flag and id are written as two separate steps with no lock, so a reader on another thread
     * can see the new flag paired with the old id.
     */
    public void onPosesUpdated(long time, boolean failed) {
        openedItem.setFlag(failed);
        openedItem.setValue(time);
    }

    public void onPracticesUpdated(long time, boolean failed) {
        sharedItem.setFlag(failed);
        sharedItem.setValue(time);
    }

    public void onLevelsUpdated(long time, boolean failed) {
        downloadedItem.setFlag(failed);
        downloadedItem.setValue(time);
    }

    public void onTypesUpdated(long time, boolean failed) {
        promotedItem.setFlag(failed);
        promotedItem.setValue(time);
    }

    public boolean isOpenedItem() { return openedItem.isFlag(); }

    public boolean isSharedItem() { return sharedItem.isFlag(); }

    public boolean isDownloadedItem() { return downloadedItem.isFlag(); }

    public boolean isPromotedItem() { return promotedItem.isFlag(); }

    public long getOpenedItemId() { return openedItem.getValue(); }

    public long getSharedItemId() { return sharedItem.getValue(); }

    public long getDownloadedItemId() { return downloadedItem.getValue(); }

    public long getPromotedItemId() { return  promotedItem.getValue(); }

    public IdSet getInvalidPoses() { return openedSet; }

    public IdSet getInvalidPractices() { return sharedSet; }

    public IdSet getInvalidLevels() { return downloadedSet; }

    public IdSet getInvalidTypes() { return promotedSet; }

    // the sync savers' names for the same sets
    public IdSet getPoseRequests() { return openedSet; }

    public IdSet getPracticeLoadListener() { return sharedSet; }

    public IdSet getFailedLevels() { return downloadedSet; }

    public IdSet getLoadFailureTracker() { return promotedSet; }

    public ReactionList getReactions() { return reactions; }

    public ReactionList getMessageLocks() { return reactions; }

    /**
     * Never reset: a fresh box reads flag false and value 0 until its setter runs.
     */
    private class StateBox {

        private long value;
        private boolean flag = false;

        public long getValue() { return value; }

        public void setValue(long value) { this.value = value; }

        public boolean isFlag() { return flag; }

        public void setFlag(boolean flag) { this.flag = flag; }
    }

    public class IdSet {

        private Set<Long> ids = new HashSet<>();

        /**
         * Returns a copy taken under the lock; callers iterate the copy with no lock held.
         */
        public Set<Long> getIds() {
            synchronized (ids) {
                return new HashSet<>(ids);
            }
        }

        public void addId(long id) {
            synchronized (ids) {
                ids.add(id);
            }
        }

        public void add(long id) { addId(id); }

        public void onLoadFailed(long id) { addId(id); }

        public void remove(long id) {
            synchronized (ids) {
                ids.remove(id);
            }
        }

        /**
         * Reads the size outside any lock.
         */
        public boolean hasIds() {
            return getIds().size() != 0;
        }
    }

    public class ReactionList {

        private ArrayList<Reaction> entries = new ArrayList<>();

        public ArrayList<Reaction> getPending() {
            synchronized (entries) {
                return new ArrayList<>(entries);
            }
        }

        /**
         * Caller must hold the entries lock. If the track has both a LIKE and a DISLIKE, it drops
         * the last one of each and returns true. If either is missing, the list is left unchanged.
         */
        private boolean removeOppositePair(long trackId) {

            Reaction lastLike = null;
            Reaction lastDislike = null;

            for (Reaction rn: entries) {
                if (rn.type == ReactionType.LIKE && rn.trackId == trackId) {
                    lastLike = rn;
                }
                if (rn.type == ReactionType.DISLIKE && rn.trackId == trackId) {
                    lastDislike = rn;
                }
            }

            if (lastLike != null && lastDislike != null) {
                entries.remove(lastLike);
                entries.remove(lastDislike);
                return true;
            }

            return false;
        }

        /**
         * With no opposite pair, one earlier LIKE is dropped before the append, so re-liking moves
         * the LIKE to the end instead of adding a duplicate. If a pair was removed, nothing more
         * is dropped; with one LIKE and one DISLIKE, addPendingLike ends with just one new LIKE.
         */
        public void addPendingLike(long trackId) {

            synchronized (entries) {

                // remove opposite previous pair if exist
                if (!removeOppositePair(trackId)) {
                    // remove like if exists
                    for (Reaction rn : entries) {
                        if (rn.type == ReactionType.LIKE && rn.trackId == trackId) {
                            // Removing inside the for-each is only legal because the break follows
                            // at once; going on would throw ConcurrentModificationException.
                            entries.remove(rn);
                            break;
                        }
                    }
                }

                entries.add(new Reaction(ReactionType.LIKE, trackId));
            }
        }

        /**
         * Removes only the first matching LIKE; does nothing if there is none.
         */
        public void removePendingLike(long trackId) {

            synchronized (entries) {

                for (Reaction rn : entries) {
                    if (rn.type == ReactionType.LIKE && rn.trackId == trackId) {
                        entries.remove(rn);
                        break;
                    }
                }
            }
        }

        /**
         * Mirrors addPendingLike with the roles of LIKE and DISLIKE swapped.
         */
        public void addPendingDislike(long trackId) {

            synchronized (entries) {

                // remove opposite previous pair if exist
                if (!removeOppositePair(trackId)) {
                    // remove dislike if exists
                    for (Reaction rn: entries) {
                        if (rn.type == ReactionType.DISLIKE && rn.trackId  == trackId) {
                            entries.remove(rn);
                            break;
                        }
                    }
                }

                entries.add(new Reaction(ReactionType.DISLIKE, trackId));
            }
        }

        public void removePendingDislike(long trackId) {

            synchronized (entries) {
                for (Reaction rn : entries) {
                    if (rn.type == ReactionType.DISLIKE && rn.trackId == trackId) {
                        entries.remove(rn);
                        break;
                    }
                }
            }
        }

        /**
         * True for a reaction of either type on the track.
         */
        public boolean isLocked(long trackId) {

            synchronized (entries) {
                for (Reaction rn: entries) {
                    if (rn.trackId == trackId) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean hasEntries() { return  getPending().size() != 0; }
    }
}
