package yoga;

/**
 * Constants of the app that do not depend on the build or on settings.
 * Fixed values of the app.
 */
public final class AppConstants {

    /**
     * Sender id handed to GoogleCloudMessaging.register (GcmHelper). Push goes through the GCM
     * stand-in here, which gives no token, so no sender project is named.
     * The push sender (the project number of the push service) that GCM registration asks for.
     * Push registration is a stand-in here (stubs/libs), so no project is named.
     */
    public static final String GCM_SENDER_ID = "";

    private AppConstants() {
    }
}
