/*
 * Handles goal-related bus events: each subscribed method reads its inputs from the event's input
 * bundle, reads or changes goal, lesson and goal-lesson rows through DAOs, and broadcasts a result
 * such as UPDATE_GOALS or UPDATE_LESSONS so listeners reload. The static DAOs and lesson manager
 * are shared by every instance, while some handlers create fresh DAOs per call. Most handlers
 * catch exceptions and then only log in debug builds or do nothing, so a failure usually means no
 * result event; updateGoalRecentTime is the only one that answers with a failure response. Course
 * progress is driven by handleStartCourse, handleNextActiveLessonCourse and handleOpeningLesson,
 * which together set the active, complete and activation-time fields of goal lessons.
 */
package yoga.processor;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.goal.GoalLessonDao;
import yoga.data.database.lesson.LessonDao;
import yoga.data.database.lesson.LessonItemDao;
import yoga.data.model.goal.mapping.GoalEntity;
import yoga.data.model.goal.mapping.GoalLessonEntity;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.lesson.readonly.LessonItemEntity;
import yoga.processor.goal.GoalLessonProcessor;
import yoga.util.data.SkuInfo;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.billing.BillingHelper;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.goal.GoalApi.GoalRequest;
import com.renvanix.http.goal.GoalApi.GoalResult;

public class GoalProcessor extends HandleProcessor implements HandlerTyped {
    /**
     * Mirrors the debug-build flag, so the "if (LOG)" checks gate logging exactly as the
     * isDebugBuild checks do.
     */
    private static final boolean LOG = AppSettings.isDebugBuild;
    private static final String TAG = GoalProcessor.class.getSimpleName();
    /**
     * Static helpers are created once with the class and used by all instances.
     */
    private static GoalDao mGoalQueryHelper = new GoalDao();
    private static LessonDao mLessonQueryHelper = new LessonDao();
    private static GoalLessonDao mGoalLessonQueryHelper = new GoalLessonDao();
    private static GoalLessonProcessor mGoalLessonManager = new GoalLessonProcessor();

    @Override // yoga.androidbus.core.HandlerTyped
    public int getHandlerType() {
        return HandleProcessor.COMMON;
    }

    @BusEvent.SubscribeOn(type = "UPDATE_GOAL_RECENT_TIME")
    public void updateGoalRecentTime(BusEvent busEvent) {
        try {
            long goalId = busEvent.bundleInput.getLong("goal_id");
            GoalDao goalDao = new GoalDao();
            GoalEntity goalEntityQueryById = goalDao.queryById(goalId);
            goalEntityQueryById.setRecentTime(System.currentTimeMillis());
            goalDao.update(goalEntityQueryById);
            Bus.sendResult(new BusEvent("UPDATE_GOAL_RECENT_TIME", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            Bus.sendResult(new BusEvent("UPDATE_GOAL_RECENT_TIME", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    @BusEvent.SubscribeOn(type = "PREPARE_GOALS_SKU_IDS")
    public void prepareGoalsSkuIds(BusEvent busEvent) {
        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "prepareGoalsSkuIds start");
        }
        try {
            // Raw list; putStringArrayList accepts it through an unchecked conversion, and only
            // String ids are added.
            ArrayList arrayList = new ArrayList();
            for (GoalEntity goalEntity : new GoalDao().queryAll()) {
                if (!StringUtils.isBlankOrNull(goalEntity.getInAppId()) && !BillingHelper.canPurchaseCourses(goalEntity.getInAppId()) && goalEntity.isActive()) {
                    if (AppSettings.isDebugBuild) {
                        Logger.debug(TAG, "prepareGoalsSkuIds add: = [" + goalEntity.getInAppId() + "] rusName=[" + goalEntity.getName().getStrRussian() + "] engName=[" + goalEntity.getName().getStrEnglish() + "]");
                    }
                    arrayList.add(goalEntity.getInAppId());
                }
            }
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "prepareGoalsSkuIds sku count = " + arrayList.size());
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("sku_ids", arrayList);
            Bus.sendResult(new BusEvent("PREPARE_GOALS_SKU_IDS", bundle, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "prepareGoalsSkuIds error: " + e.getMessage());
            }
        }
    }

    @BusEvent.SubscribeOn(type = "UPDATE_GOALS_SKU_INFO")
    public void updateGoalsSkuInfo(BusEvent busEvent) {
        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "updateGoalsSkuInfo start");
        }
        try {
            boolean priceChanged = false;
            ArrayList<SkuInfo> parcelableArrayList = busEvent.bundleInput.getParcelableArrayList("sku_info");
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "updateGoalsSkuInfo skuInfo size = " + parcelableArrayList.size());
            }
            GoalDao goalDao = new GoalDao();
            for (GoalEntity goalEntity : goalDao.queryAll()) {
                for (SkuInfo skuInfo : parcelableArrayList) {
                    // A goal with a null in-app id simply does not match, but a null skuId would
                    // throw and end the whole pass.
                    if (skuInfo.skuId.equals(goalEntity.getInAppId())) {
                        if (AppSettings.isDebugBuild) {
                            Logger.debug(TAG, "updateGoalsSkuInfo update iapId=[" + skuInfo.skuId + "]  price=[" + skuInfo.price + "]  currency=[" + skuInfo.currency + "]");
                        }
                        if (LOG) {
                            Logger.debug(TAG, "updateGoalsSkuInfo  save id=[" + goalEntity.getId() + "] name=[" + goalEntity.getName().getCurrentString() + "]");
                        }
                        // Cast to float to match the stored price type; a value that is equal
                        // after the cast counts as unchanged.
                        float price = (float) skuInfo.price;
                        if (price != goalEntity.getPrice()) {
                            priceChanged = true;
                            goalEntity.setPrice(price);
                            goalEntity.setCurrency(skuInfo.currency);
                            goalDao.update(goalEntity);
                        }
                    }
                }
            }
            if (priceChanged) {
                if (LOG) {
                    Logger.debug(TAG, "updateGoalsSkuInfo. Price change need reload goals");
                }
                Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            } else if (LOG) {
                Logger.debug(TAG, "updateGoalsSkuInfo. Price didn't update no need reload goals");
            }
        } catch (Exception e) {
        }
    }

    @BusEvent.SubscribeOn(type = "UPDATE_GOALS_INFO")
    public void updateGoalsInfo(BusEvent busEvent) {
        try {
            GoalDao goalDao = new GoalDao();
            LessonItemDao lessonItemDao = new LessonItemDao();
            for (GoalEntity goalEntity : goalDao.queryAll()) {
                List<LessonItemEntity> listFindAllByGoalId = lessonItemDao.findAllByGoalId(goalEntity.getId());
                HashSet hashSet = new HashSet();
                Iterator<LessonItemEntity> it = listFindAllByGoalId.iterator();
                boolean hasTimeType2 = false;
                boolean hasTimeType1 = false;
                while (it.hasNext()) {
                    LessonItemEntity next = it.next();
                    if (next.getTimeType() == 1) {
                        hasTimeType1 = true;
                    }
                    if (next.getTimeType() == 2) {
                        hasTimeType2 = true;
                    }
                    hashSet.add(next.getLessonOrder());
                }
                if (hasTimeType1 && hasTimeType2) {
                    goalEntity.setCourseType(3);
                } else if (hasTimeType2) {
                    goalEntity.setCourseType(2);
                } else if (hasTimeType1) {
                    goalEntity.setCourseType(1);
                }
                if (AppSettings.isDebugBuild) {
                    Logger.debug(TAG, "updateGoalsInfo type=" + goalEntity.getCourseType() + " countOfWeeks=" + hashSet.size());
                }
                goalEntity.setCountOfWeeks(hashSet.size());
                goalDao.update(goalEntity);
            }
            Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
        }
    }

    @BusEvent.SubscribeOn(type = "HANDLE_MUSIC_PURCHASE")
    public void handleGoalPurchase(BusEvent busEvent) {
        try {
            String string = busEvent.bundleInput.getString("sku_id");
            boolean found = false;
            for (GoalEntity goalEntity : new GoalDao().queryAll()) {
                if (AppSettings.isDebugBuild) {
                    Logger.debug(TAG, "handleGoalPurchase update goal id=[" + goalEntity.getId() + "] iapId=[" + goalEntity.getInAppId() + "]");
                }
                // There is no break after a match, so every goal is still visited and logged.
                if (string.equals(goalEntity.getInAppId())) {
                    found = true;
                }
            }
            if (found) {
                Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "handleGoalPurchase error: " + e.getMessage());
            }
        }
    }

    @BusEvent.SubscribeOn(handlerType = HandleProcessor.RANDOM, type = "SET_ACTIVE_LESSON")
    public void setActiveLesson(BusEvent busEvent) {
        long lessonId = busEvent.bundleInput.getLong("lesson_id");
        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "setActiveLesson try set active lesson " + lessonId);
        }
        if (mGoalLessonManager.setActiveLesson(lessonId)) {
            Logger.debug(TAG, "setActiveLesson set active lesson " + lessonId + " SUCCESS!!!");
            Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        }
    }

    @BusEvent.SubscribeOn(type = "RECALC_GOAL_LESSON_DURATION")
    public void reCalcGoalLessonDuration(BusEvent busEvent) {
        try {
            long goalLessonId = busEvent.bundleInput.getLong("lesson_id");
            long duration = busEvent.bundleInput.getLong("duration");
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "reCalcGoalLessonDuration goalLessonId=" + goalLessonId + " duration=" + duration);
            }
            long lessonId = mGoalLessonQueryHelper.getLessonId(goalLessonId);
            LessonEntity lessonEntityQueryById = mLessonQueryHelper.queryById(lessonId);
            lessonEntityQueryById.setDuration(duration);
            mLessonQueryHelper.update(lessonEntityQueryById);
            Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "reCalcGoalLessonDuration error:" + e.getMessage());
            }
        }
    }

    @BusEvent.SubscribeOn(handlerType = HandleProcessor.RANDOM, type = "SET_COMPLETE")
    public void setCompleteLesson(BusEvent busEvent) {
        long lessonId = busEvent.bundleInput.getLong("lesson_id");
        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "setCompleteLesson  " + lessonId);
        }
        if (mGoalLessonManager.markLessonComplete(lessonId)) {
            Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        }
    }

    @BusEvent.SubscribeOn(handlerType = HandleProcessor.RANDOM, type = "CHANGE_GOAL_STATUS")
    public void changeGoalStatus(BusEvent busEvent) {
        long goalId = busEvent.bundleInput.getLong("goal_id");
        int status = busEvent.bundleInput.getInt("goal_status");
        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "setStatus for goal  " + goalId + " status " + status);
        }
        if (mGoalQueryHelper.updateStatus(goalId, status) > 0) {
            Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        }
    }

    @BusEvent.SubscribeOn(type = "LOAD_GOAL_BY_ID")
    public void loadGoalById(BusEvent busEvent) {
        try {
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "loadGoalById start");
            }
            long goalId = busEvent.bundleInput.getLong("goal_id");
            if (mGoalQueryHelper.findByExternalId(goalId) == null) {
                if (AppSettings.isDebugBuild) {
                    Logger.debug(TAG, "loadGoalById goalId=" + goalId);
                }
                GoalResult goalResult = JsonHttpClient.getInstance().execute(new GoalRequest(goalId));
                // Fully qualified because that class shares this class's simple name.
                new yoga.processor.goal.GoalProcessor().saveGoal(goalResult.goal, true, goalResult.goal.categoryId);
                GoalEntity goalEntityFindByExternalId = mGoalQueryHelper.findByExternalId(goalId);
                if (goalEntityFindByExternalId != null) {
                    if (!goalEntityFindByExternalId.isActive()) {
                        goalEntityFindByExternalId.setActive(true);
                        mGoalQueryHelper.save(goalEntityFindByExternalId);
                    }
                    Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                    Bundle bundle = new Bundle();
                    bundle.putLong("goal_id", goalId);
                    Bus.sendResult(new BusEvent("LOAD_GOAL_BY_ID", bundle, null, BusEvent.RESPONSE_SUCCESS));
                    if (AppSettings.isDebugBuild) {
                        Logger.debug(TAG, "loadGoalById done");
                    }
                }
            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "loadGoalById error: " + e.getMessage());
            }
        }
    }

    @BusEvent.SubscribeOn(type = "HANDLE_START_COURSE")
    public void handleStartCourse(BusEvent busEvent) {
        try {
            long goalId = busEvent.bundleInput.getLong("goal_id");
            if (LOG) {
                Logger.debug(TAG, "handleStartCourse goalId=" + goalId);
            }
            List<GoalLessonEntity> listFindAllByGoalId = mGoalLessonQueryHelper.findAllByGoalId(goalId);
            // Tests element 0 of the list but activates the result of findFirstLessonOfGoal, a
            // separate query.
            if (listFindAllByGoalId.get(0).getActivationTime() == 0) {
                GoalLessonEntity goalLessonEntityFindFirstLessonOfGoal = mGoalLessonQueryHelper.findFirstLessonOfGoal(goalId);
                goalLessonEntityFindFirstLessonOfGoal.setActivationTime(System.currentTimeMillis());
                goalLessonEntityFindFirstLessonOfGoal.setActive(1);
                mGoalLessonQueryHelper.update(goalLessonEntityFindFirstLessonOfGoal);
                Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                if (LOG) {
                    Logger.debug(TAG, "handleStartCourse activated first lesson");
                }
            } else {
                for (GoalLessonEntity goalLessonEntity : listFindAllByGoalId) {
                    if (goalLessonEntity.isActive() && goalLessonEntity.getActivationTime() == 0) {
                        goalLessonEntity.setActivationTime(System.currentTimeMillis());
                        mGoalLessonQueryHelper.update(goalLessonEntity);
                        if (LOG) {
                            Logger.debug(TAG, "handleStartCourse lesson with id=" + goalLessonEntity.getLessonId());
                        }
                    }
                }
            }
            if (LOG) {
                Logger.debug(TAG, "handleStartCourse done");
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "handleStartCourse error: " + e.getMessage());
            }
        }
    }

    @BusEvent.SubscribeOn(type = "HANDLE_NEXT_ACTIVE_LESSON")
    public void handleNextActiveLessonCourse(BusEvent busEvent) {
        try {
            List<GoalEntity> listQueryAll = mGoalQueryHelper.queryAll();
            for (GoalEntity goalEntity : listQueryAll) {
                if (goalEntity.isActive() && (StringUtils.isBlankOrNull(goalEntity.getInAppId()) || BillingHelper.canPurchaseCourses(goalEntity.getInAppId()))) {
                    List<GoalLessonEntity> listFindAllByGoalId = mGoalLessonQueryHelper.findAllByGoalId(goalEntity.getId());
                    if (LOG) {
                        StringBuilder sbAppend = new StringBuilder().append("handleNextActiveLessonCourse found ");
                        int lessonCount;
                        // A null list is handled only for this log line; the iterator call below
                        // would then throw, the outer catch logs it, and no UPDATE_LESSONS is
                        // sent.
                        if (listFindAllByGoalId == null) {
                            lessonCount = 0;
                        } else {
                            lessonCount = listFindAllByGoalId.size();
                        }
                        Logger.debug(TAG, sbAppend.append(lessonCount).append(" lessons for goal with id=").append(goalEntity.getId()).toString());
                    }
                    GoalLessonEntity goalLessonEntity = null;
                    Iterator<GoalLessonEntity> it = listFindAllByGoalId.iterator();
                    int position = 0;
                    int activePos = -1;
                    // Find the last lesson that is active and already started
                    while (true) {
                        // Each pass either adopts the current element as the candidate, with
                        // activePos set to its index, or keeps the previous candidate. Position
                        // counts the elements seen. Example: [started and active, started and
                        // active, not started] ends with the second lesson and activePos 1.
                        int currentPos = position;
                        int previousActivePos = activePos;
                        GoalLessonEntity previousActive = goalLessonEntity;
                        if (!it.hasNext()) {
                            break;
                        }
                        GoalLessonEntity next = it.next();
                        if (next.getActivationTime() <= 0 || !next.isActive()) {
                            goalLessonEntity = previousActive;
                            activePos = previousActivePos;
                            position = currentPos + 1;
                        } else {
                            goalLessonEntity = next;
                            position = currentPos + 1;
                            activePos = currentPos;
                        }
                    }
                    if (LOG) {
                        Logger.debug(TAG, "handleNextActiveLessonCourse activeLessonItemEntity=" + goalLessonEntity + " activeLessonPos=" + activePos);
                    }
                    if (goalLessonEntity != null) {
                        // A lesson stays active for a week, or five minutes in debug mode
                        long activePeriod = 604800000;
                        // Uses AppSettings.isDebug, a different flag from the isDebugBuild that
                        // controls logging.
                        if (AppSettings.isDebug) {
                            activePeriod = 300000;
                        }
                        // Strictly greater: a lesson activated eight days ago advances, but one at
                        // exactly the period does not.
                        if (System.currentTimeMillis() - goalLessonEntity.getActivationTime() > activePeriod) {
                            // When the candidate is not the last lesson, the next lesson becomes
                            // active and the candidate becomes inactive and complete. The next
                            // lesson's activation time is left unchanged; if it is still 0, the
                            // second branch of handleStartCourse stamps it.
                            if (activePos < listFindAllByGoalId.size() - 1) {
                                if (LOG) {
                                    Logger.debug(TAG, "handleNextActiveLessonCourse start making active next lessons for pos=" + (activePos + 1));
                                }
                                GoalLessonEntity nextLesson = listFindAllByGoalId.get(activePos + 1);
                                nextLesson.setActive(1);
                                mGoalLessonQueryHelper.update(nextLesson);
                                goalLessonEntity.setActive(0);
                                goalLessonEntity.setComplete(1);
                                mGoalLessonQueryHelper.update(goalLessonEntity);
                                if (LOG) {
                                    Logger.debug(TAG, "handleNextActiveLessonCourse done making active next lessons for pos=" + (activePos + 1));
                                }
                            } else {
                                // The last lesson stays active and is marked complete. Its
                                // activation time is unchanged, so every later run finds it again
                                // and repeats this write.
                                goalLessonEntity.setActive(1);
                                goalLessonEntity.setComplete(1);
                                mGoalLessonQueryHelper.update(goalLessonEntity);
                            }
                        }
                    }
                }
            }
            Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "handleNextActiveLessonCourse error: " + e.getMessage());
            }
        }
    }

    @BusEvent.SubscribeOn(type = "HANDLE_OPENING_GOAL")
    public void handleOpeningGoal(BusEvent busEvent) {
        try {
            long goalId = busEvent.bundleInput.getLong("goal_id");
            if (LOG) {
                Logger.debug(TAG, "handleOpeningGoal start with id=" + goalId);
            }
            GoalDao goalDao = new GoalDao();
            GoalEntity goalEntityQueryById = goalDao.queryById(goalId);
            boolean needReload = goalEntityQueryById.getCountOfOpening() <= 3;
            goalEntityQueryById.setCountOfOpening(goalEntityQueryById.getCountOfOpening() + 1);
            goalDao.update(goalEntityQueryById);
            if (needReload) {
                Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "handleOpeningGoal error: " + e.getMessage());
            }
        }
    }

    @BusEvent.SubscribeOn(type = "HANDLE_OPENING_LESSON")
    public void handleOpeningLesson(BusEvent busEvent) {
        try {
            long goalId = busEvent.bundleInput.getLong("goal_id");
            long lessonId = busEvent.bundleInput.getLong("lesson_id");
            if (LOG) {
                Logger.debug(TAG, "handleOpeningLesson goalId=" + goalId + "  lessonId=" + lessonId);
            }
            GoalLessonDao goalLessonDao = new GoalLessonDao();
            List<GoalLessonEntity> listFindAllByGoalId = goalLessonDao.findAllByGoalId(goalId);
            if (LOG) {
                Logger.debug(TAG, "handleOpeningLesson found lessons=" + (listFindAllByGoalId == null ? 0 : listFindAllByGoalId.size()));
            }
            boolean allCompleted = true;
            Iterator<GoalLessonEntity> it = listFindAllByGoalId.iterator();
            // Equivalent to an AND of isComplete over all lessons: once false, allCompleted stays
            // false.
            while (true) {
                boolean completedSoFar = allCompleted;
                if (!it.hasNext()) {
                    break;
                } else {
                    allCompleted = it.next().isComplete() ? completedSoFar : false;
                }
            }
            if (LOG) {
                Logger.debug(TAG, "handleOpeningLesson allCompleted=" + allCompleted);
            }
            if (allCompleted) {
                boolean activated = false;
                for (GoalLessonEntity goalLessonEntity : listFindAllByGoalId) {
                    if (goalLessonEntity.getLessonId() == lessonId) {
                        if (LOG) {
                            Logger.debug(TAG, "handleOpeningLesson make active id=" + goalLessonEntity.getLessonId());
                        }
                        goalLessonEntity.setActive(1);
                        goalLessonEntity.setActivationTime(System.currentTimeMillis());
                        goalLessonDao.update(goalLessonEntity);
                        activated = true;
                    } else {
                        if (LOG) {
                            Logger.debug(TAG, "handleOpeningLesson make not active id=" + goalLessonEntity.getLessonId());
                        }
                        goalLessonEntity.setActive(0);
                        if (activated) {
                            goalLessonEntity.setActivationTime(0L);
                        }
                        goalLessonDao.update(goalLessonEntity);
                    }
                }
                Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
        }
    }

    @BusEvent.SubscribeOn(type = "LIKE_GOAL")
    public void likeGoal(BusEvent busEvent) {
        try {
            long goalId = busEvent.bundleInput.getLong("goal_id");
            if (LOG) {
                Logger.debug(TAG, "likeGoal goalId=" + goalId);
            }
            boolean done = new yoga.processor.goal.GoalProcessor().changeFavorite(goalId);
            if (LOG) {
                Logger.debug(TAG, "likeGoal done=" + done);
            }
            Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "likeGoal error " + e.getMessage());
            }
        }
    }
}
