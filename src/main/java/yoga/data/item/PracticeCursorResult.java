/*
 * Exposes practice rows from a cursor as a data set, building each entity through the practice
 * entity's creator and keeping any load error.
 */
package yoga.data.item;

import android.database.Cursor;

import com.data.dataset.CursorDataSet;
import yoga.data.model.practice.readonly.PracticeItemEntity;

/**
 * Cursor-backed practices.
 */
public class PracticeCursorResult extends CursorDataSet<PracticeItemEntity> {

    public PracticeCursorResult(Cursor c, Exception error) {
        super(c, PracticeItemEntity.ENTITY_CREATOR, error);
    }
}
