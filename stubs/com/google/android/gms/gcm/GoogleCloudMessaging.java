// Stand-in for Play services' GoogleCloudMessaging (registration is done by Google's server; the
// package, play-services-gcm, is not served here either): register hands out a new random
// registration id for the sender ids, or fails with IOException("SERVICE_NOT_AVAILABLE") while a
// test has set the service unreachable.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
    private static volatile boolean reachable = true;
    private final SecureRandom random = new SecureRandom();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /** For tests: whether the registration service can be reached. */
    public static void setServiceReachable(boolean isReachable) {
        reachable = isReachable;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (!reachable) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        byte[] bytes = new byte[48];
        random.nextBytes(bytes);
        return "APA91b" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
