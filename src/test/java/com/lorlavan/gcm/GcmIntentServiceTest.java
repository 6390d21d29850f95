/*
 * Tests GCM message handling end to end. A RECEIVE intent goes to GcmBroadcastReceiver, the
 * started service is run, and the test reads back the sync each message requests, every
 * notification posted, and the screen each notification opens. The test first adds the sync
 * account and syncs sessions and challenges, because every message requests a sync on that account
 * and the notifications name stored rows. The app field must be set before push is called.
 */
package com.lorlavan.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlavan.AchievementDetailActivity;
import com.lorlavan.AppDb;
import com.lorlavan.AppTestBase;
import com.lorlavan.ChallengeDetailActivity;
import com.lorlavan.SessionDetailActivity;
import com.lorlavan.accounts.AccountAddService;
import com.lorlavan.accounts.AuthenticatorService;
import com.lorlavan.core.util.Constants;
import com.lorlavan.models.PlayGamesAchievement;
import com.lorlavan.providers.DataProvider;
import com.lorlavan.start.Host;
import com.lorlavan.sync.adapters.DataSyncAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GcmIntentServiceTest extends AppTestBase {
    private Application app;

    /** Delivers one GCM message as the host does; returns the notifications shown, by "title: text". */
    private Map<String, Notification> push(String... extras) throws Exception {
        // Resetting the counter lets the assertion below see exactly the one sync this message
        // requests.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(AuthenticatorService.GetAccount(), DataProvider.AUTHORITY);
        sync.syncRequests = 0;
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras alternate key and value, so ("type", "general_alert") becomes the extra
        // type=general_alert; the count must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        new GcmBroadcastReceiver().onReceive(app, intent);
        Host.runStartedServices();
        assertEquals(1, sync.syncRequests);
        Map<String, Notification> shown = new HashMap<String, Notification>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The map keys on title, ": " and text, and it holds every notification still posted,
            // not just this message's. That is why the count reaches 4 after the fourth message
            // and stays there.
            shown.put(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT), n);
        }
        return shown;
    }

    /** The screen a tap on the notification opens: the last intent of its task stack. */
    private static Intent tap(Notification notification, Class<?> screen) {
        // The content intent wraps a task stack, and the last saved intent is the screen on top,
        // with earlier ones as its parents.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent intent = stack[stack.length - 1];
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void messagesPostNotificationsStoreScoreAndRequestSync() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, AccountAddService.class));
        Host.runStartedServices();
        Bundle kinds = new Bundle();
        kinds.putBoolean(DataSyncAdapter.KEY_SESSION_DATA, true);
        kinds.putBoolean(DataSyncAdapter.KEY_CHALLENGES_DATA, true);
        Host.sync(kinds);
        // Registers ach7 under the name Early Bird so the unlock message can turn the code into
        // the text "Unlocked Early Bird".
        GoogleApiClient.addAchievement("ach7", "Early Bird", "Came early", null);

        assertTrue(push("type", "general_alert", "title", "Doors open", "message", "Hall A at nine")
                .containsKey("Doors open: Hall A at nine"));

        Notification n = push("type", "achievement_unlock", "code", "ach7").get("Achievement Unlocked: Unlocked Early Bird");
        PlayGamesAchievement achievement = tap(n, AchievementDetailActivity.class).getParcelableExtra("achievement_arg");
        assertEquals("ach7", achievement.id);

        n = push("type", "session_starting", "session_id", "3").get("Session starting soon: Content Providers");
        // session_id arrives as the string "3" but reaches the screen as a long extra; the -1
        // default would show up if it were missing.
        assertEquals(3, tap(n, SessionDetailActivity.class).getLongExtra(SessionDetailActivity.KEY_SESSION_ITEM_ID, -1));

        Map<String, Notification> shown = push("type", "challenge_completed", "challenge_id", "10");
        assertEquals(4, shown.size());
        // The expected text is built from the stored title of challenge 10, so the check follows
        // whatever title the sync stored.
        n = shown.get("Challenge completed: Completed " + new AppDb(app).challenges.find(10).title);
        assertEquals(10, tap(n, ChallengeDetailActivity.class).getLongExtra(ChallengeDetailActivity.KEY_CHALLENGE_ITEM_ID, -1));

        String key = Constants.PREFS_KEY_LEADERBOARD_VALUE;
        // A leaderboard_score message posts nothing new (the count stays 4), but it stores the
        // value string under the preference key, which is null before.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));
        assertEquals(4, push("type", "leaderboard_score", "value", "250").size());
        assertEquals("250", PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));
        // A message of another GCM type only requests the sync.
        assertEquals(4, push("message_type", "deleted_messages", "type", "general_alert", "title", "x").size());
    }
}
