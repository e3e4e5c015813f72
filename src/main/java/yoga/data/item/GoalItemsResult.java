/*
 * Exposes goal rows from a database cursor as a data set, building each row's entity through the
 * goal entity's creator.
 */
package yoga.data.item;

import android.database.Cursor;

import com.data.dataset.CursorDataSet;
import yoga.data.model.goal.readonly.GoalItemEntity;

public class GoalItemsResult extends CursorDataSet<GoalItemEntity> {

    public GoalItemsResult(Cursor c) {
        super(c, GoalItemEntity.ENTITY_CREATOR);
    }

}
