/*
 * Serves pose items as a data set, with get and getItem both routing through getPoseItem so every
 * read returns a PoseItemEntity. Each method prefers the cursor-backed source when it is present
 * and otherwise falls back to the inherited list behaviour.
 */
package yoga.data.item;

import java.util.List;

import com.data.dataset.CursorDataSet;
import com.data.dataset.ListDataSet;
import com.data.entity.Entity;
import yoga.data.model.pose.readonly.PoseItemEntity;

public class PoseItemsResult extends ListDataSet {

    private final CursorDataSet source = null;

    public PoseItemsResult(List list, Exception error) {
        super(list, error);
    }

    @Override
    public void close() {
        if (source != null) {
            source.close();
        } else {
            super.close();
        }
    }

    public PoseItemEntity getPoseItem(int position) {
        // The element is cast to PoseItemEntity, so the list handed to the constructor must hold
        // only pose items or the cast throws ClassCastException.
        return source != null ? (PoseItemEntity) source.getItem(position) : (PoseItemEntity) super.getItem(position);
    }

    @Override
    public PoseItemEntity get(int position) {
        return getPoseItem(position);
    }

    @Override
    public Entity getItem(int position) {
        return getPoseItem(position);
    }

    @Override
    public int size() {
        return source != null ? source.size() : super.size();
    }
}
