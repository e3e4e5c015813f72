/*
 * Static senders for pose and catalogue work: favorite state, adding or removing poses in a
 * practice, creating a practice, updating poses, types and levels from a timestamp, reloading
 * invalid records, and pose sex and image updates. Each packs its arguments into a Bundle and
 * posts a request on the Bus, except updatePoseImage, which posts a result.
 */
package yoga.util.bus;

import android.os.Bundle;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.util.data.PoseImageInfo;

public class PoseBus {
	/**
	 * The favorite state is an int under "favorite", not a boolean.
	 */
	public static void updatePoseFavoriteState(long id, int isFavorite) {
		final Bundle bundle = new Bundle();
		bundle.putLong("pose_id", id);
		bundle.putInt("favorite", isFavorite);
		Bus.sendRequest(new BusEvent("UPDATE_POSE_FAVORITE_STATE", bundle));
	}

	public static void addPoseToPractice(long poseId, long practiceId, int position) {
		final Bundle bundle = new Bundle();
		bundle.putLong("pose_id", poseId);
		bundle.putLong("practice_id", practiceId);
		bundle.putInt("position", position);
		Bus.sendRequest(new BusEvent("ADD_POSE_TO_PRACTICE", bundle));
	}

	/**
	 * The removed range is given by two positions, stored as "position_start" and "position_end",
	 * together with the practice they belong to.
	 */
	public static void deletePoseFromPractice(int firstPosition, int relativeToPosition, long practiceId) {
		final Bundle bundle = new Bundle();
		bundle.putInt("position_start", firstPosition);
		bundle.putInt("position_end", relativeToPosition);
		bundle.putLong("practice_id", practiceId);
		Bus.sendRequest(new BusEvent("DELETE_POSE_FROM_PRACTICE", bundle));
	}

	/**
	 * The method returns nothing, so the caller gets no id for the new practice from it; only the
	 * first pose id and the sex value are sent.
	 */
	public static void createPracticeAndAddPose(long firstPoseId, int sex) {
		final Bundle bundle = new Bundle();
		bundle.putLong("pose_id", firstPoseId);
		bundle.putInt("sex", sex);
		Bus.sendRequest(new BusEvent("CREATE_PRACTICE_AND_ADD_POSE", bundle));
	}

	/**
	 * Each update sender passes its timestamp under its own key: "points_time" here, then
	 * "types_time" and "levels_time" below.
	 */
	public static void updatePoses(long pointsTime) {
		final Bundle bundle = new Bundle();
		bundle.putLong("points_time", pointsTime);
		Bus.sendRequest(new BusEvent("UPDATE_POSES", bundle));
	}

	public static void updateTypes(long typesTime) {
		final Bundle bundle = new Bundle();
		bundle.putLong("types_time", typesTime);
		Bus.sendRequest(new BusEvent("UPDATE_TYPES", bundle));
	}

	public static void updateLevels(long levelsTime) {
		final Bundle bundle = new Bundle();
		bundle.putLong("levels_time", levelsTime);
		Bus.sendRequest(new BusEvent("UPDATE_LEVELS", bundle));
	}

	/**
	 * The four reload senders carry empty Bundles, so the handler alone decides which records to
	 * reload.
	 */
	public static void reloadInvalidPoses() {
		final Bundle bundle = new Bundle();
		Bus.sendRequest(new BusEvent("RELOAD_INVALID_POSES", bundle));
	}

	public static void reloadInvalidTypes() {
		final Bundle bundle = new Bundle();
		Bus.sendRequest(new BusEvent("RELOAD_INVALID_TYPES", bundle));
	}

	public static void reloadInvalidLevels() {
		final Bundle bundle = new Bundle();
		Bus.sendRequest(new BusEvent("RELOAD_INVALID_LEVELS", bundle));
	}

	public static void reloadInvalidPractices() {
		final Bundle bundle = new Bundle();
		Bus.sendRequest(new BusEvent("RELOAD_INVALID_PRACTICES", bundle));
	}

	public static void reloadLikeDislikePosts() {
		final Bundle bundle = new Bundle();
		Bus.sendRequest(new BusEvent("RELOAD_LIKE_DISLIKE_POSTS", bundle));
	}

	public static void updatePoseSex(long poseId, int sex) {
		final Bundle bundle = new Bundle();
		bundle.putLong("pose_id", poseId);
		bundle.putInt("sex", sex);
		Bus.sendRequest(new BusEvent("UPDATE_POSE_SEX", bundle));
	}

    /**
     * A result, not a request: the PoseImageInfo goes out as a Parcelable through sendResult.
     */
    public static void updatePoseImage(PoseImageInfo info) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("pose_image_info", info);
        Bus.sendResult(new BusEvent("UPDATE_POSE_IMAGE", bundle));
    }
}
