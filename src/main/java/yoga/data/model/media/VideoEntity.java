/*
 * Media row of type 2 that stores the video path in data1String, the camera id in data1Int and the
 * default-camera flag in data2Int, with a getter for each.
 */
package yoga.data.model.media;

public class VideoEntity extends MediaEntity {

    public VideoEntity() {
        this.type = 2;
    }
    
    public void setVideoPath(String path) {
        data1String = path;
    }
    
    public void setCameraId(int camera) {
        data1Int = camera;
    }
    
    public void setDefaultCamera(int isDefault) {
        data2Int = isDefault;
    }

    public String getVideoPath() {
        return data1String;
    }

    public int getCameraId() {
        return data1Int;
    }

    public int getDefaultCamera() {
        return data2Int;
    }

}
