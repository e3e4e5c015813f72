/*
 * Pose video helpers. One returns the path of the first practice video stored under key 0 of a
 * pose details result. The other checks whether a video file for a pose id exists on disk.
 */
package yoga.util;

import java.io.File;
import java.util.ArrayList;

import yoga.config.YogaDirectory;
import yoga.data.item.PoseDetailsResult;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.image.ImageLoaderHelper;

public class PoseVideoUtils {

    public static String getFirstPracticeVideoPath(PoseDetailsResult ppd) {
        ArrayList<PracticePoseMediaItemEntity> mediaEntities = ppd.getMediaMap().get(0);
        // A missing or empty list under key 0 gives an empty path.
        if (mediaEntities == null || mediaEntities.size() <= 0) {
            return "";
        }
        return mediaEntities.get(0).practiceVideoItem.path;
    }

    public static boolean hasPoseVideo(String id) {
        String imageName = ImageLoaderHelper.hexHash(id);
        // The file name is the hex hash of the id plus ".mp4", inside the pose videos directory,
        // which is ensured on every check.
        File videoFile = new File(YogaDirectory.POSE_VIDEOS.ensureDirectory(), imageName + ".mp4");
        return videoFile.exists();
    }

}
