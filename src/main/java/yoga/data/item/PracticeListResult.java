/*
 * Holds practice entities as a list data set; one constructor records a load error, the other
 * passes only the list.
 */
package yoga.data.item;

import java.util.List;

import com.data.dataset.ListDataSet;
import yoga.data.model.practice.readonly.PracticeItemEntity;

public class PracticeListResult extends ListDataSet<PracticeItemEntity> {

    public PracticeListResult(final List<PracticeItemEntity> list) {
        super(list);
    }

    public PracticeListResult(List<PracticeItemEntity> list, Exception error) {
        super(list, error);
    }
}
