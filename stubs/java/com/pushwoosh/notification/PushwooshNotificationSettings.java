package com.pushwoosh.notification;

/**
 * Stand-in for the push SDK's notification settings, which no registry serves in this form: only
 * the member that the app calls. No notifications are shown, so it does nothing.
 */
public class PushwooshNotificationSettings {

    public static void setMultiNotificationMode(boolean multiMode) {
    }
}
