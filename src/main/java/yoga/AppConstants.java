package yoga;

/**
 * Fixed values of the app.
 */
public final class AppConstants {

    /**
     * The push sender (the project number of the push service) that GCM registration asks for.
     * Push registration is a stand-in here (stubs/libs), so no project is named.
     */
    public static final String GCM_SENDER_ID = "";

    private AppConstants() {
    }
}
