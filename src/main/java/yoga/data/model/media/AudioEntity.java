/*
 * Media row of type 1 whose audio path lives in data1String.
 */
package yoga.data.model.media;

public class AudioEntity extends MediaEntity {

    public AudioEntity() {
        this.type = 1;
    }

    public void setAudioPath(String path) {
        data1String = path;
    }
}
