/*
 * Static senders for goal and lesson requests: each packs its arguments into a Bundle under fixed
 * keys and posts a named request on the Bus, so the receiving handler must read the same event
 * name and keys. Nothing is returned and no result is awaited here.
 */
package yoga.util.bus;

import android.os.Bundle;

import java.util.ArrayList;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.util.data.SkuInfo;

public class GoalBus {
    public static void updateGoalRecentTime(long id) {
        final Bundle bundle = new Bundle();
        bundle.putLong("goal_id", id);
        Bus.sendRequest(new BusEvent("UPDATE_GOAL_RECENT_TIME", bundle));
    }

    public static void handleOpeningGoal(long id) {
        final Bundle bundle = new Bundle();
        bundle.putLong("goal_id", id);
        Bus.sendRequest(new BusEvent("HANDLE_OPENING_GOAL", bundle));
    }

    /**
     * Carries the product list built from store price data as a parcelable array list under
     * "sku_info", the key the music and practice senders also use.
     */
    public static void updateGoalsSkuInfo(ArrayList<SkuInfo> skuInfoList) {
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("sku_info", skuInfoList);
        Bus.sendRequest(new BusEvent("UPDATE_GOALS_SKU_INFO", bundle));
    }

    /**
     * Posts the same HANDLE_MUSIC_PURCHASE event name as MusicBus.handleMusicPurchase but without
     * the "notify_on_buy" flag, so a handler sees only "sku_id" from this sender.
     */
    public static void handleMusicPurchase(String iapId) {
        final Bundle bundle = new Bundle();
        bundle.putString("sku_id", iapId);
        Bus.sendRequest(new BusEvent("HANDLE_MUSIC_PURCHASE", bundle));
    }

    /**
     * The status travels as a raw int under "goal_status"; its meaning is set by the receiver.
     */
    public static void changeGoalStatus(long id, int status) {
        final Bundle bundle = new Bundle();
        bundle.putLong("goal_id", id);
        bundle.putInt("goal_status", status);
        Bus.sendRequest(new BusEvent("CHANGE_GOAL_STATUS", bundle));
    }

    /**
     * The id here is a lesson id, sent under "lesson_id" rather than "goal_id".
     */
    public static void recalcGoalLessonDuration(long id, long duration) {
        final Bundle bundle = new Bundle();
        bundle.putLong("lesson_id", id);
        bundle.putLong("duration", duration);
        Bus.sendRequest(new BusEvent("RECALC_GOAL_LESSON_DURATION", bundle));
    }

    public static void loadGoalById(long id) {
        final Bundle bundle = new Bundle();
        bundle.putLong("goal_id", id);
        Bus.sendRequest(new BusEvent("LOAD_GOAL_BY_ID", bundle));
    }

    public static void handleStartCourse(long id) {
        final Bundle bundle = new Bundle();
        bundle.putLong("goal_id", id);
        Bus.sendRequest(new BusEvent("HANDLE_START_COURSE", bundle));
    }

    public static void handleNextActiveLesson() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("HANDLE_NEXT_ACTIVE_LESSON", bundle));
    }

    public static void handleOpeningLesson(long goalId, long lessonId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        bundle.putLong("lesson_id", lessonId);
        Bus.sendRequest(new BusEvent("HANDLE_OPENING_LESSON", bundle));
    }

    public static void likeGoal(long goalId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        Bus.sendRequest(new BusEvent("LIKE_GOAL", bundle));
    }
}
