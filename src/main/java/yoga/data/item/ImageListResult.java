/*
 * Holds a list of images as a list data set; one constructor also records a load error, the other
 * passes only the list to the base class.
 */
package yoga.data.item;

import java.util.List;

import com.data.dataset.ListDataSet;
import yoga.data.model.media.ImageEntity;

public class ImageListResult extends ListDataSet<ImageEntity> {

    public ImageListResult(final List<ImageEntity> list, Exception error) {
        super(list, error);
    }

    public ImageListResult(final List<ImageEntity> list) {
        super(list);
    }
}
