/*
 * Holds a list of video frames and any load error as a list data set, and is also typed as a
 * background music data set.
 */
package yoga.data.item;

import java.util.List;

import com.data.dataset.ListDataSet;
import yoga.data.dataset.BackgroundMusicDataSet;
import yoga.util.player.VideoFrame;

public class ItemListResult extends ListDataSet<VideoFrame> implements BackgroundMusicDataSet {
    public ItemListResult(final List<VideoFrame> list, final Exception error) {
        super(list, error);
    }
}
