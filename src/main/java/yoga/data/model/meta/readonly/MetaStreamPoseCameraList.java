/*
 * Named ArrayList type for camera entries, adding no behavior of its own.
 */
package yoga.data.model.meta.readonly;

import java.util.ArrayList;

public class MetaStreamPoseCameraList extends ArrayList<MetaStreamPoseCamera> {

    public MetaStreamPoseCameraList() {
        super();
    }
}
