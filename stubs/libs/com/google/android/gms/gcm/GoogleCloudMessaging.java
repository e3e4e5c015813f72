/*
 * Stand-in for Google Play Services' com.google.android.gms.gcm.GoogleCloudMessaging (served by no
 * registry here). The push service lives on the device and is not here: register() gives no token
 * and fails as an unavailable service would. getMessageType() reads the type of a delivered push
 * intent, so a message that does arrive (e.g. one a test sends) is still handled.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        // Always throws and ignores the sender ids, while the library registers with the push
        // service and returns a registration id.
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }

    /** The type of a push intent: its message_type extra, else a plain message; null for others. */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
