/*
 * Wraps a list of forum post entities, together with any error that stopped loading them, as a
 * list-backed data set.
 */
package yoga.data.item;

import java.util.List;

import com.data.dataset.ListDataSet;
import yoga.data.model.forum.readonly.AddPostEntity;

public class AddPostResult extends ListDataSet<AddPostEntity> {

    public AddPostResult(List<AddPostEntity> list, Exception error) {
        super(list, error);
    }
}
