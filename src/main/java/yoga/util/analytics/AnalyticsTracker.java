/*
 * Each public method picks a category and forwards the action, an optional label and an optional
 * value to send, which writes one info line. Instances hold no state.
 */
package yoga.util.analytics;

import yoga.util.Logger;

/**
 * The app's user-action events. There is no analytics service here, so each event goes to the
 * log as "category: action [label] [value]".
 */
public class AnalyticsTracker {

    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    public enum Action {
        ADDED_POSES_PRESSED, ADD_TO_MY_PRACTICE, ALL, CAMERA_CLICKED_EMBEDDED, CAMERA_CLICKED_FULLSCREEN,
        CAMERA_SWITCHED_EMBEDDED, CAMERA_SWITCHED_FULLSCREEN, CHANGED_LIST_TYPE, COURSE_CLICKED,
        DELETED_POSE_FROM_PRACTICE, FACEBOOK, FAVORITES, FILTER, INFO_EMBEDDED, INFO_FULLSCREEN,
        MUSIC_EMBEDDED, MUSIC_FULLSCREEN, NEXT_POSE, NO_MATCHING_ITEMS, PLAY_PRACTICE, POSE_CLICKED,
        PREVIOUS_POSE, SEARCH_POSE, SEARCH_POSE_FOR_PRACTICE, SMART_VIEW_EMBEDDED, SMART_VIEW_FULLSCREEN,
        START_BUY_COURSE, START_PLAYING_LESSON, SWITCH_TO_EMBEDDED, SWITCH_TO_FULLSCREEN, TWITTER
    }

    /**
     * A null label or value is left out along with its space. For example,
     * sendCourse(COURSE_CLICKED, "Basics", 7) logs "Course: COURSE_CLICKED Basics 7", and
     * trackAction(NEXT_POSE) logs "Action: NEXT_POSE".
     */
    private void send(String category, Action action, String label, Long value) {
        Logger.info(TAG, category + ": " + action + (label != null ? " " + label : "") + (value != null ? " " + value : ""));
    }

    public void trackAction(Action action) {
        send("Action", action, null, null);
    }

    public void trackAction(Action action, String label) {
        send("Action", action, label, null);
    }

    /**
     * Same as trackAction(action), logged under the category Action.
     */
    public void track(Action action) {
        trackAction(action);
    }

    public void trackShare(Action action) {
        send("Share", action, null, null);
    }

    /**
     * The course id always prints, even when courseName is null and the label is left out.
     */
    public void sendCourse(Action action, String courseName, long courseId) {
        send("Course", action, courseName, courseId);
    }

    public void sendLibrary(Action action) {
        send("Library", action, null, null);
    }

    public void sendCreate(Action action) {
        send("Create", action, null, null);
    }

    public void sendCreateWithDescription(Action action, String description) {
        send("Create", action, description, null);
    }

    public void sendPracticePlayer(Action action) {
        send("Practice player", action, null, null);
    }
}
