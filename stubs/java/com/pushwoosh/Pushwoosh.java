package com.pushwoosh;

import java.util.UUID;

/**
 * Stand-in for the push SDK's entry point, which no registry serves in this form: only the members
 * that the app calls. No push service is rebuilt: registering gives this install a random push
 * token, kept in memory for the life of the process.
 */
public class Pushwoosh {

    private static Pushwoosh instance;

    private String pushToken;

    private Pushwoosh() {
    }

    public static synchronized Pushwoosh getInstance() {
        if (instance == null) {
            instance = new Pushwoosh();
        }
        return instance;
    }

    /**
     * Gives this install a push token on the first call; later calls keep the same token.
     */
    public synchronized void registerForPushNotifications() {
        if (pushToken == null) {
            pushToken = UUID.randomUUID().toString();
        }
    }

    /**
     * The token given by registerForPushNotifications, or null before it was called.
     */
    public synchronized String getPushToken() {
        return pushToken;
    }
}
