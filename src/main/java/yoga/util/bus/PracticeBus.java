/*
 * Static senders for practice work: editing, validation, duration and pose counts, media downloads
 * for the player, updates, transitions, store prices, and opening or liking a practice. Each packs
 * its arguments into a Bundle under fixed keys and posts a request on the Bus, and most key the
 * practice under "practice_id". Several keys are shared with PoseBus ("position", "position_end",
 * "sex"), so handlers read them by those same names.
 */
package yoga.util.bus;

import android.os.Bundle;

import java.util.ArrayList;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.util.data.SkuInfo;

public class PracticeBus {
	public static void deletePractice(long id){
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_id", id);
        Bus.sendRequest(new BusEvent("DELETE_PRACTICE", bundle));		
	}

	public static void renamePractice(long id, String newName){
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_id", id);
        bundle.putString("name", newName);
        Bus.sendRequest(new BusEvent("RENAME_PRACTICE", bundle));
	}

	public static void checkPosesValidation(int position, long practiceId) {
        final Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putLong("practice_id", practiceId);
        Bus.sendRequest(new BusEvent("CHECK_POSES_VALIDATION", bundle)); 

	}

	public static void updatePracticeCountOfPoses(long practiceId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_id", practiceId);
        Bus.sendRequest(new BusEvent("UPDATE_PRACTICE_COUNT_OF_POSES", bundle));
	}

	/**
	 * lastSeen is stored under "position_end", the key PoseBus uses for the end of a removed
	 * range, so the handler must read it there.
	 */
	public static void updateLastSeen(long id, int lastSeen) {
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_id", id);
        bundle.putInt("position_end", lastSeen);

        Bus.sendRequest(new BusEvent("UPDATE_LAST_SEEN", bundle));
	}

    /**
     * The practice id goes under "practice_id", while GoalBus.recalcGoalLessonDuration sends a
     * "lesson_id" with the same "duration" key.
     */
    public static void recalcPracticeDuration(long practiceId, long duration) {
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_id", practiceId);
        bundle.putLong("duration", duration);

        Bus.sendRequest(new BusEvent("RECALC_PRACTICE_DURATION", bundle));
    }

	/**
	 * The keys do not follow the parameter names: the media list goes under "video_array_list",
	 * startPosition under "camera" and count under "type". For example, startPosition 3 with count
	 * 5 arrives as camera=3 and type=5.
	 */
	public static void downloadFilesForPlayer(ArrayList<PracticePoseMediaItemEntity> videoArray, long practiceId,
                                              int startPosition, int count) {
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("video_array_list", videoArray);
        bundle.putLong("practice_id", practiceId);
        bundle.putInt("camera", startPosition);
        bundle.putInt("type", count);

        Bus.sendRequest(new BusEvent("DOWNLOAD_FILES_FOR_PLAYER", bundle));
	}


    /**
     * updateTime travels as "practice_time", following the per-kind timestamp keys of the PoseBus
     * update senders.
     */
    public static void updatePractices(long updateTime) {
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_time", updateTime);

        Bus.sendRequest(new BusEvent("UPDATE_PRACTICES", bundle));
    }

    /**
     * Sends the ordered pair of pose ids, previous then next, under separate keys.
     */
    public static void getTransition(long prevPoseId, long nextPoseId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("prev_pose_id", prevPoseId);
        bundle.putLong("next_pose_id", nextPoseId);

        Bus.sendRequest(new BusEvent("GET_TRANSITION", bundle));
    }

    public static void downloadPractices() {
        final Bundle bundle = new Bundle();

        Bus.sendRequest(new BusEvent("DOWNLOAD_PRACTICES", bundle));
    }

    public static void updatePracticeSex(long id, int sex) {
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_id", id);
        bundle.putInt("sex", sex);
        Bus.sendRequest(new BusEvent("UPDATE_PRACTICE_SEX", bundle));
    }

    public static void preparePracticesSkuIds() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("PREPARE_PRACTICES_SKU_IDS", bundle));
    }

    /**
     * The third receiver of the product list built from store prices, under the same "sku_info"
     * key as the music and goal senders.
     */
    public static void updatePracticesSkuInfo(ArrayList<SkuInfo> skuInfoList) {
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("sku_info", skuInfoList);
        Bus.sendRequest(new BusEvent("UPDATE_PRACTICES_SKU_INFO", bundle));
    }

    public static void updatePracticesCategoriesCount() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("UPDATE_PRACTICES_CATEGORIES_COUNT", bundle));
    }

    public static void handleOpeningPractice(long id) {
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_id", id);
        Bus.sendRequest(new BusEvent("HANDLE_OPENING_PRACTICE", bundle));
    }

    public static void likePractice(long id) {
        final Bundle bundle = new Bundle();
        bundle.putLong("practice_id", id);
        Bus.sendRequest(new BusEvent("LIKE_PRACTICE", bundle));
    }
}
