/*
 * Exposes the poses of either a practice or a goal from a cursor, together with the player entity
 * passed by the caller. The practice constructor builds rows with the regular creator, while the
 * goal constructor uses the lesson creator, so the row layout read from the cursor depends on
 * which constructor is used. At most one of practice and goal is set; the error-only constructor
 * leaves both, the player and the cursor null.
 */
package yoga.data.item;

import android.database.Cursor;

import com.data.dataset.CursorDataSet;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;
import yoga.ui.fragment.player.BasePracticePlayerFragment;

public class PracticePoseItemsResult extends CursorDataSet<PracticePoseItemEntity> {

    private final PracticeItemEntity practice;
    private final GoalItemEntity goal;
    private final BasePracticePlayerFragment.IPlayEntity player;

    public PracticePoseItemsResult(Cursor c, final PracticeItemEntity practice, final BasePracticePlayerFragment.IPlayEntity player, Exception error) {
        super(c, PracticePoseItemEntity.ENTITY_CREATOR, error);
        this.practice = practice;
        this.goal = null;
        this.player = player;
    }

    public PracticePoseItemsResult(Cursor c, final GoalItemEntity goal, final BasePracticePlayerFragment.IPlayEntity player, Exception error) {
        super(c, PracticePoseItemEntity.LESSON_ENTITY_CREATOR, error);
        this.practice = null;
        this.goal = goal;
        this.player = player;
    }

    public PracticePoseItemsResult(Exception error) {
        // A null cursor is passed, so this result carries only the error; the regular creator is
        // supplied because the base class needs one.
        super(null, PracticePoseItemEntity.ENTITY_CREATOR, error);
        this.practice = null;
        this.goal = null;
        this.player = null;
    }

    public PracticeItemEntity getPractice() {
        return practice;
    }

    /**
     * Typed shortcut for getItem.
     */
    public PracticePoseItemEntity getPoseItem(int position) { return getItem(position); }

    public BasePracticePlayerFragment.IPlayEntity getPlayer() {
        return player;
    }
}
