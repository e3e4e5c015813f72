/*
 * Media row of type 5 that maps music fields onto the generic columns: path and name in
 * data1String and data2String, duration in data1Long, and resource id, sort order and enable flag
 * in data1Int to data3Int.
 */
package yoga.data.model.media;

public class BackgroundMusicEntity extends MediaEntity {

    public BackgroundMusicEntity() {
        this.type = 5;
    }

    // duration of the audio
    public void setDuration(long duration) {
        data1Long = duration;
    }
    
    public void setResourcePath(int resId) {
        data1Int = resId;
    }

    public void setSortOrder(int sortOrder) {
        data2Int = sortOrder;
    }

    public void setEnable(int enable) {
        data3Int = enable;
    }

    public void setPath(String path) {
        data1String = path;
    }

    public void setName(String name) {
        data2String = name;
    }
}
