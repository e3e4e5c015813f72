/*
 * Exposes category rows from a database cursor as a data set, turning each row into an entity
 * through the category entity's creator.
 */
package yoga.data.item;

import android.database.Cursor;

import com.data.dataset.CursorDataSet;
import yoga.data.model.goal.readonly.CategoryItemEntity;

public class CategoryItemsResult extends CursorDataSet<CategoryItemEntity> {

    public CategoryItemsResult(Cursor c) {
        super(c, CategoryItemEntity.ENTITY_CREATOR);
    }
}
