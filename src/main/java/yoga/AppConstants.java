/*
 * A holder of static constants that cannot be instantiated.
 */
package yoga;

/**
 * Constants of the app that do not depend on the build or on settings.
 */
public final class AppConstants {

    /**
     * Sender id handed to GoogleCloudMessaging.register (GcmHelper). Push goes through the GCM
     * stand-in here, which gives no token, so no sender project is named.
     */
    public static final String GCM_SENDER_ID = "";

    /**
     * The private constructor keeps anyone from creating an instance.
     */
    private AppConstants() {
    }
}
