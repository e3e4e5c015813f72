package yoga.runtime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds per-track state for one session: a last-touched id plus flag for each of opened, shared,
 * downloaded and promoted, an id set for each, and a reaction list.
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
    public void setOpenedItem(long trackId, boolean open) {
        openedItem.setFlag(open);
        openedItem.setValue(trackId);
    }

    public void setSharedItem(long trackId, boolean open) {
        sharedItem.setFlag(open);
        sharedItem.setValue(trackId);
    }

    public void setDownloadedItem(long trackId, boolean downloaded) {
        downloadedItem.setFlag(downloaded);
        downloadedItem.setValue(trackId);
    }

    public void setPromotedItem(long trackId, boolean promoted) {
        promotedItem.setFlag(promoted);
        promotedItem.setValue(trackId);
    }

    public boolean isOpenedItem() { return openedItem.isFlag(); }

    public boolean isSharedItem() { return sharedItem.isFlag(); }

    public boolean isDownloadedItem() { return downloadedItem.isFlag(); }

    public boolean isPromotedItem() { return promotedItem.isFlag(); }

    public long getOpenedItemId() { return openedItem.getValue(); }

    public long getSharedItemId() { return sharedItem.getValue(); }

    public long getDownloadedItemId() { return downloadedItem.getValue(); }

    public long getPromotedItemId() { return  promotedItem.getValue(); }

    public IdSet getOpenedSet() { return openedSet; }

    public IdSet getSharedSet() { return sharedSet; }

    public IdSet getDownloadedSet() { return downloadedSet; }

    public IdSet getPromotedSet() { return promotedSet; }

    public ReactionList getReactions() { return reactions; }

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

    // immutable value object
    public enum ReactionType {
        LIKE,
        DISLIKE
    }

    // immutable value object
    public class Reaction {
        public final ReactionType type;
        public final long trackId;

        public Reaction(ReactionType type, long trackId) {
            this.type = type;
            this.trackId = trackId;
        }
    }

    public class IdSet {

        private Set<Long> ids = new HashSet<>();

        /**
         * The lock only covers returning the reference; callers then iterate or change the live
         * set with no lock held.
         */
        public Set<Long> getIds() {
            synchronized (ids) {
                return ids;
            }
        }

        public void addId(long id) {
            synchronized (ids) {
                ids.add(id);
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

        public ArrayList<Reaction> getEntries() {
            synchronized (entries) {
                return entries;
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
         * is dropped; with one LIKE and one DISLIKE, addLike ends with just one new LIKE.
         */
        public void addLike(long trackId) {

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
        public void removeLike(long trackId) {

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
         * Mirrors addLike with the roles of LIKE and DISLIKE swapped.
         */
        public void addDislike(long trackId) {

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

        public void removeDislike(long trackId) {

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
        public boolean hasReaction(long trackId) {

            synchronized (entries) {
                for (Reaction rn: entries) {
                    if (rn.trackId == trackId) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean hasEntries() { return  getEntries().size() != 0; }
    }
}
