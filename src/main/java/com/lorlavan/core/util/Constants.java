/*
 * Holds shared constant values: two preference keys, one action string and four integer
 * notification ids.
 */
package com.lorlavan.core.util;

public class Constants {
    public static final String PREFS_KEY_LEADERBOARD_VALUE = "leaderboard_value";

    public static final String PREFS_KEY_LINKED_PROFILE_ID = "linked_profile_id";
    public static final String ACTION_PROFILE_LINKED = "com.lorlavan.actions.profilelinked";
    /**
     * The four notification ids below are all distinct values.
     */
    public static final int CHALLENGE_NOTIFICATION_ID = 23756;
    public static final int CONNECTION_NOTIFICATION_ID = 53135;
    public static final int ALERT_NOTIFICATION_ID = 82347;
    public static final int ACHEIVEVMENT_NOTIFICATION_ID = 89135;
}
