package yoga.data.dataset;

import com.data.dataset.DataSet;

/**
 * The background-music tracks that loader 7 delivers (an ItemListResult of VideoFrame).
 */
public interface BackgroundMusicDataSet extends DataSet {
}
