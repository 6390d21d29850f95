/*
 * Posts and removes the app's status-bar notifications: a plain alert, an unlocked achievement, a
 * completed challenge, a new connection and an upcoming session. Each create method gets the
 * NotificationManager and, for some kinds, loads its model from AppDb. It wraps a detail-screen
 * intent in a TaskStackBuilder back stack and posts a big-text notification under a fixed ID for
 * that kind. Because the ID is fixed per kind, posting again replaces the earlier notification of
 * that kind instead of adding another, and the matching clear method cancels it by the same ID.
 * The achievement path is asynchronous: it posts only after the sign-in helper hands the
 * achievement list to a callback.
 */
package com.lorlavan.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.lorlavan.AchievementDetailActivity;
import com.lorlavan.AppDb;
import com.lorlavan.ChallengeDetailActivity;
import com.lorlavan.ConnectionActivity;
import com.lorlavan.R;
import com.lorlavan.SessionDetailActivity;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.models.Challenge;
import com.lorlavan.models.PlayGamesAchievement;
import com.lorlavan.models.Profile;
import com.lorlavan.models.Session;

import java.util.List;

/**
 * Builds and clears the app's local notifications.
 */
public class NotificationFactory {

    /**
     * One fixed ID per notification kind; the notify and cancel calls for a kind must use the same
     * constant, and the five values must stay distinct so that one kind never replaces another.
     */
    private static final int ALERT_NOTIFICATION_ID = 35747584;
    private static final int ACHIEVEMENT_NOTIFICATION_ID = 89837429;
    private static final int CHALLENGE_NOTIFICATION_ID = 76464645;
    private static final int CONNECTION_NOTIFICATION_ID = 18978954;
    private static final int SESSION_NOTIFICATION_ID = 82395455;

    /**
     * Removes the connection notification if it is still shown; cancelling an ID with nothing
     * posted has no effect.
     */
    public static void clearConnectionNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(CONNECTION_NOTIFICATION_ID);
    }

    public static void clearChallengeNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(CHALLENGE_NOTIFICATION_ID);
    }

    /**
     * Cancels by SESSION_NOTIFICATION_ID, the ID createSessionStartNotification posts under.
     */
    public static void clearSessiontNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(SESSION_NOTIFICATION_ID);
    }

    public static void clearAchievementNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(ACHIEVEMENT_NOTIFICATION_ID);
    }

    /**
     * Posts a caller-supplied alert with no content intent, so it opens no screen. Every call
     * reuses ALERT_NOTIFICATION_ID, so only the latest alert is shown.
     */
    public static void createAlertNotification(Context context, String title, String message) {
        NotificationManager mNotificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // setLights(color, 1000, 1000) blinks the LED one second on and one second off; every
        // create method repeats the same sound, vibration and light settings.
        mNotificationManager.notify(ALERT_NOTIFICATION_ID, new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(context.getResources().getColor(R.color.babq_blue), 1000, 1000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setNumber(1)
                .setAutoCancel(true)
                .setContentText(message)
                .build());
    }

    public static void createAchievementNotification(final Context context, final String achievementCode) {
        // A null or empty code returns at once, with no unlock request and no notification.
        if (!TextUtils.isEmpty(achievementCode)) {
            // Fetched before the callback and declared final so the anonymous callback can still
            // use it when the list arrives.
            final NotificationManager mNotificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            // unlock via play games
            PlusSignInUtil.getInstance().unlockAchievement(achievementCode);

            // The unlock is requested first and the full list is loaded afterwards. The
            // notification text and extra come from the matching list entry, not from the code
            // passed in. If no entry's id equals the code, nothing is posted.
            PlusSignInUtil.getInstance()
                    .getAllAchievements(new PlusSignInUtil.AchievementsLoadedCallBack() {
                @Override
                public void achievementsLoaded(List<PlayGamesAchievement> allAchievements) {
                    // notify for the first achievement matching the unlocked code
                    for (PlayGamesAchievement ach : allAchievements) {
                        // Calling equals on the non-null code means an entry with a null id
                        // compares as false instead of throwing.
                        if (achievementCode.equals(ach.id)) {
                            Intent resultIntent = new Intent(context, AchievementDetailActivity.class);
                            // Passes the whole achievement object as the extra, so its type must
                            // be one that putExtra accepts, Parcelable or Serializable.
                            resultIntent.putExtra("achievement_arg", ach);

                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                            // addParentStack adds the parents declared for
                            // AchievementDetailActivity in the manifest, so pressing back from the
                            // detail screen goes to its parent instead of leaving the app.
                            stackBuilder.addParentStack(AchievementDetailActivity.class);
                            stackBuilder.addNextIntent(resultIntent);
                            // With request code 0 and FLAG_UPDATE_CURRENT, a still-live
                            // PendingIntent for the same activity gets its extras replaced, so an
                            // older notification of this kind opens the latest item.
                            PendingIntent resultPendingIntent =
                                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                            // For example, an achievement named "First Steps" gives "Unlocked
                            // First Steps", which is used as both the collapsed text and the
                            // expanded big text.
                            String achText = "Unlocked " + ach.name;
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                    .setContentIntent(resultPendingIntent)
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                    .setLights(context.getResources().getColor(R.color.babq_blue), 1000, 1000)
                                    .setSmallIcon(R.drawable.ic_notif)
                                    .setContentTitle("Achievement Unlocked")
                                    .setAutoCancel(true)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(achText))
                                    .setContentText(achText);
                            mNotificationManager.notify(ACHIEVEMENT_NOTIFICATION_ID, mBuilder.build());
                            // Stops after the first match, so duplicate ids in the list still
                            // yield a single notification.
                            break;
                        }
                    }
                }
            });
        }
    }
    /**
     * Loads the challenge from the local database by ID. The row has to exist, because its title
     * is read without a check.
     */
    public static void createChallengeNotification(Context context, long challengeId) {
        NotificationManager mNotificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        AppDb db = new AppDb(context);
        Challenge challenge = db.challenges.find(challengeId);
        Intent resultIntent = new Intent(context, ChallengeDetailActivity.class);
        // The extra carries the challengeId argument itself, under the key "challengeItemId".
        resultIntent.putExtra("challengeItemId", challengeId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ChallengeDetailActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // For a challenge titled "Trivia", the text becomes "Completed Trivia".
        String challengeText = "Completed " + challenge.title;
        // setNumber(1) attaches a count of one to the notification; the same count is set by every
        // kind except achievements.
        mNotificationManager.notify(CHALLENGE_NOTIFICATION_ID, new NotificationCompat.Builder(context)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.ic_notif)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(context.getResources().getColor(R.color.babq_blue), 1000, 1000)
                .setContentTitle("Challenge completed")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(challengeText))
                .setNumber(1)
                .setAutoCancel(true)
                .setContentText(challengeText)
                .build());
    }

    /**
     * The Profile must be non-null. Its id is the only value the connection screen receives, and
     * its first and last names build the message.
     */
    public static void createConnectionNotification(Context context, Profile connection) {
        NotificationManager mNotificationManager =
               (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(context, ConnectionActivity.class);
        resultIntent.putExtra("profile_id", connection.id);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ConnectionActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // The two names are joined with a single space; firstName "Sam" and lastName "Lee" give
        // "Connected with Sam Lee".
        String msgText = "Connected with " + connection.firstName + " " + connection.lastName;
        mNotificationManager.notify(CONNECTION_NOTIFICATION_ID, new NotificationCompat.Builder(context)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.ic_notif)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(context.getResources().getColor(R.color.babq_blue), 1000, 1000)
                .setContentTitle("Made a connection")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msgText))
                .setNumber(1)
                .setAutoCancel(true)
                .setContentText(msgText)
                .build());
    }

    /**
     * Unlike the challenge path, the extra is the loaded session's own id rather than the
     * argument, so the session must already exist locally.
     */
    public static void createSessionStartNotification(Context context, long sessionId) {
        NotificationManager mNotificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        AppDb db = new AppDb(context);
        Session session = db.sessions.find(sessionId);
        Intent resultIntent = new Intent(context, SessionDetailActivity.class);
        resultIntent.putExtra("sessionItemId", session.id);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SessionDetailActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // The body is the session title alone; the fixed content title supplies the "starting
        // soon" context.
        String sessionText = session.title;
        mNotificationManager.notify(SESSION_NOTIFICATION_ID, new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentIntent(resultPendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(context.getResources().getColor(R.color.babq_blue), 1000, 1000)
                .setContentTitle("Session starting soon")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(sessionText))
                .setNumber(1)
                .setAutoCancel(true)
                .setContentText(sessionText)
                .build());
    }
}
