/*
 * Exposes lesson rows from a cursor as a data set and keeps, alongside them, the goal and the
 * lesson id the rows belong to, so a consumer gets all three from one result. Neither the goal nor
 * the id is read from the cursor; both are stored exactly as the caller passes them.
 */
package yoga.data.item;

import android.database.Cursor;

import com.data.dataset.CursorDataSet;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.lesson.readonly.LessonItemEntity;

public class LessonItemsResult extends CursorDataSet<LessonItemEntity> {

    private final  GoalItemEntity goal;
    private final long lessonId;

    public LessonItemsResult(Cursor c, GoalItemEntity goal, long lessonId) {
        super(c, LessonItemEntity.ENTITY_CREATOR);
        this.lessonId = lessonId;
        this.goal = goal;
    }

    public GoalItemEntity getGoal() {
        return goal;
    }

    public long getLessonId() {
        return lessonId;
    }
}
