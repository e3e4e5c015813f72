/*
 * Fetches single content records (practice, transition, pose, level, type, track, lesson and goal)
 * by numeric id over HTTP through the shared JsonHttpClient instance. Six of the eight kinds go
 * through two layers. An obtain method builds that API's request, sends it with checkUnauthorized
 * and hands the raw JsonHttpResult to the API's fetcher or loader, whose parse gives a typed
 * response; the matching get method then returns one field of that response. Track and lesson skip
 * the obtain layer and take the typed response straight from checkHttpStatus. Only getTransition
 * catches errors, yielding null; every other getter passes exceptions on to its caller, and no
 * state is kept between calls.
 */
package yoga.processor;

import com.renvanix.entity.GoalTransportEntity;
import com.renvanix.entity.LessonTransportEntity;
import com.renvanix.entity.LevelTransportEntity;
import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.entity.PracticeTransportEntity;
import com.renvanix.entity.TrackTransportEntity;
import com.renvanix.entity.TransitionTransportEntity;
import com.renvanix.entity.TypesTransportEntity;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.levels.LevelApi;
import com.renvanix.http.points.PointApi;
import com.renvanix.http.transitions.TransitionApi;
import com.renvanix.http.types.TypeApi;
import com.renvanix.http.goal.GoalApi;
import com.renvanix.http.goal.LessonApi;
import com.renvanix.http.media.TrackApi;
import com.renvanix.http.practice.PracticeApi;
import com.renvanix.http.base.response.JsonHttpResult;

import yoga.config.AppSettings;
import yoga.util.Logger;

public class TransportEntityLoader {
    private static final String tag = TransportEntityLoader.class.getSimpleName();
    /**
     * Debug logging follows AppSettings.isDebugBuild as read when the class is loaded.
     */
    private static final boolean logEnabled = AppSettings.isDebugBuild;

    /**
     * The response is returned whole, so callers that need more than the practice entity use this
     * rather than getPractice.
     */
    public static PracticeApi.PracticeResponse obtainPractice(final long practiceId) {
        if (logEnabled) {
            Logger.debug(tag, "obtainPracticeById " + practiceId);
        }
        // The request goes through checkUnauthorized rather than checkHttpStatus, and its untyped
        // result must be parsed by the matching PracticeLoader.
        final JsonHttpResult jsonHttpResult = JsonHttpClient.getInstance().checkUnauthorized(new PracticeApi.PracticeRequest(practiceId));
        PracticeApi.PracticeLoader practiceFetcher = new PracticeApi.PracticeLoader(jsonHttpResult);
        return practiceFetcher.parse();
    }

    public static TransitionApi.TransitionResult obtainTransition(final long transitionId) {
        if (logEnabled) {
            Logger.debug(tag, "obtainTransitionById " + transitionId);
        }
        final JsonHttpResult jsonHttpResult = JsonHttpClient.getInstance().checkUnauthorized(new TransitionApi.TransitionRequest(transitionId));
        final TransitionApi.TransitionFetcher transitionFetcher = new TransitionApi.TransitionFetcher(jsonHttpResult);
        return transitionFetcher.parse();
    }

    public static PointApi.PointResult obtainPose(final long pointId) {
        if (logEnabled) {
            Logger.debug(tag, "obtain Pose by Id " + pointId);
        }
        final JsonHttpResult jsonHttpResult = JsonHttpClient.getInstance().checkUnauthorized(new PointApi.PointRequest(pointId));
        final PointApi.PointFetcher fetcher = new PointApi.PointFetcher(jsonHttpResult);
        return fetcher.parse();
    }

    /**
     * Private because only getLevel uses it; it follows the same request, checkUnauthorized,
     * fetcher and parse sequence as the public obtain methods.
     */
    private static LevelApi.LevelResult obtainLevel(final long levelId) {
        if (logEnabled) {
            Logger.debug(tag, "obtain level by id " + levelId);
        }
        final LevelApi.LevelRequest request = new LevelApi.LevelRequest(levelId);
        final JsonHttpResult jsonHttpResult = JsonHttpClient.getInstance().checkUnauthorized(request);
        final LevelApi.LevelFetcher fetcher = new LevelApi.LevelFetcher(jsonHttpResult);
        return fetcher.parse();
    }

    /**
     * Same sequence as obtainLevel, with TypeApi's request and fetcher.
     */
    private static TypeApi.TypeResult obtainType(final long typeId) {
        if (logEnabled) {
            Logger.debug(tag, "obtain type by id " + typeId);
        }
        final TypeApi.TypeRequest request = new TypeApi.TypeRequest(typeId);
        final JsonHttpResult jsonHttpResult = JsonHttpClient.getInstance().checkUnauthorized(request);
        final TypeApi.TypeFetcher fetcher = new TypeApi.TypeFetcher(jsonHttpResult);
        return fetcher.parse();
    }

    public static GoalApi.GoalResult obtainGoal(final long goalId) {
        if (logEnabled) {
            Logger.debug(tag, "obtain Goal by Id " + goalId);
        }
        final JsonHttpResult jsonHttpResult = JsonHttpClient.getInstance().checkUnauthorized(new GoalApi.GoalRequest(goalId));
        final GoalApi.GoalLoader practiceFetcher = new GoalApi.GoalLoader(jsonHttpResult);
        return practiceFetcher.parse();
    }

    /**
     * Lets a failed request or parse propagate, so that callers can queue the practice for retry.
     */
    public static PracticeTransportEntity getPractice(long practiceId) {
        return obtainPractice(practiceId).practice;
    }

    public static TransitionTransportEntity getTransition(long transitionId) {
        // Stays null when the request or parse throws, so callers must check the result instead of
        // catching.
        TransitionTransportEntity transportEntity = null;
        try {
            transportEntity = obtainTransition(transitionId).transition;
        } catch (Exception e) {
            if (logEnabled) {
                Logger.debug(tag, "Can't get transition with id=" + transitionId);
            }
        }
        return transportEntity;
    }

    /**
     * Unlike getTransition, these getters let errors propagate to the caller.
     */
    public static PoseTransportEntity getPose(long poseId) {
        return obtainPose(poseId).point;
    }

    public static LevelTransportEntity getLevel(long levelId) {
        return obtainLevel(levelId).level;
    }

    public static TypesTransportEntity getType(long typeId) {
        return obtainType(typeId).type;
    }

    public static TrackTransportEntity getTrack(long trackId) {
        // checkHttpStatus returns the typed TrackApi response directly, so no separate fetcher
        // step is needed.
        return JsonHttpClient.getInstance().checkHttpStatus(new TrackApi.TrackRequest(trackId)).track;
    }

    public static LessonTransportEntity getLesson(long lessonId) {
        // Same direct checkHttpStatus path as getTrack; failures reach the caller.
        return JsonHttpClient.getInstance().checkHttpStatus(new LessonApi.LessonRequest(lessonId)).lesson;
    }

    public static GoalTransportEntity getGoal(long goalId) {
        // Returns only the goal field of obtainGoal's parsed response; request and parse errors
        // propagate.
        return obtainGoal(goalId).goal;
    }
}
