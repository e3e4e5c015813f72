/*
 * One shared instance logs screen, purchase and play events. It also remembers the last opened
 * screen, which exitCurrentScreen and sendHomeButtonPressed read back.
 */
package yoga.util.analytics;

import yoga.util.Logger;

/**
 * Screen visits and purchase and play events. There is no analytics service here, so each event
 * goes to the log; the screen last opened is kept so that it can be exited without its name.
 */
public class EventTracker {

    private static final String TAG = EventTracker.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call. The synchronized method makes concurrent first
     * calls share one instance.
     */
    private static EventTracker instance;

    private String currentScreen;

    protected EventTracker() {
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    private void log(String event, String value) {
        Logger.info(TAG, event + ": " + value);
    }

    public void openScreen(String screen) {
        currentScreen = screen;
        log("Open screen", screen);
    }

    /**
     * The remembered screen is cleared only when the exited name matches it, so exiting an older
     * screen keeps the current one. The exit is logged either way.
     */
    public void exitScreen(String screen) {
        if (screen != null && screen.equals(currentScreen)) {
            currentScreen = null;
        }
        log("Exit screen", screen);
    }

    /**
     * Does nothing, not even a log line, when no screen is remembered.
     */
    public void exitCurrentScreen() {
        if (currentScreen != null) {
            exitScreen(currentScreen);
        }
    }

    public void sendHomeButtonPressed() {
        // String.valueOf turns a missing screen into the text "null" instead of failing.
        log("Home button", String.valueOf(currentScreen));
    }

    public void sendSharingPressed(String target) {
        log("Sharing", target);
    }

    public void buyStartLevel(String sku) {
        log("Buy start level", sku);
    }

    public void buyStartMusic(String sku) {
        log("Buy start music", sku);
    }

    public void buyStartCourse(String course, long courseId) {
        log("Buy start course", course + " " + courseId);
    }

    public void startPlayingLesson(String sex) {
        log("Start playing lesson", sex);
    }

    public void startPlayingLessonWithValue(String lesson, long lessonId) {
        log("Start playing lesson", lesson + " " + lessonId);
    }

    public void logPlayPractice(String sex) {
        log("Play practice", sex);
    }

    public void openCourse(String course, long courseId) {
        log("Open course", course + " " + courseId);
    }
}
