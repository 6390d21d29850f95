package com.lorlavan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.core.util.Constants;
import com.lorlavan.models.Profile;
import com.lorlavan.start.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationDrawerFragmentTest extends AppTestBase {
    private static final int[] PROFILE_ITEMS = {R.id.nav_item_schedule, R.id.nav_item_challenges,
            R.id.nav_item_connections, R.id.view_separator_profile_dependent};

    private MainActivity activity;

    /** The person picks an account in the picker that sign-in started, which answers RC_SIGN_IN. */
    private ShadowActivity.IntentSenderRequest pickAccount(ShadowActivity.IntentSenderRequest picker) throws Exception {
        GoogleApiClient.signIn("Eve", "Stone", "https://plus.example/eve", "http://127.0.0.1:8089/img/eve.png?sz=50",
                "http://127.0.0.1:8089/img/cover.png", "eve@example.com");
        shadowOf(activity).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, null);
        Host.idle();
        // until the profile task has stored the profile and registered for GCM
        for (int i = 0; i < 30 && (server.data("registergcm").size() == 0 || Profile.current(activity) == null); i++) {
            Host.idle();
        }
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    private ShadowActivity.IntentSenderRequest tapSignIn() {
        activity.findViewById(R.id.nav_item_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    private void assertProfileItems(int visibility) {
        for (int id : PROFILE_ITEMS) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
        assertEquals(visibility == View.VISIBLE ? View.GONE : View.VISIBLE,
                activity.findViewById(R.id.nav_item_sign_in).getVisibility());
    }

    @Test
    public void signInCreatesProfileRegistersGcmAndShowsProfileItems() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString(Constants.PREFS_KEY_LEADERBOARD_VALUE, "120").commit();
        assertProfileItems(View.GONE);

        ShadowActivity.IntentSenderRequest picker = tapSignIn();
        assertNotNull(picker);

        // First sign-in of the install: the profile is created and registered, then the account is
        // signed out once ("profile_refreshed") and the picker is asked for again.
        ShadowActivity.IntentSenderRequest again = pickAccount(picker);
        // the header's retry of the account name ends once the reconnect has failed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        Profile profile = new AppDb(activity).profiles.find(1000);
        assertEquals("eve@example.com", profile.email);
        assertEquals(1000, Profile.current(activity).id);
        JsonObject gcm = server.data("registergcm").get(0).getAsJsonObject();
        assertEquals(1000, gcm.get("profileId").getAsLong());
        assertTrue(GoogleApiClient.sScores.containsValue(120L));
        assertNull(prefs.getString(Constants.PREFS_KEY_LEADERBOARD_VALUE, null));
        assertTrue(prefs.getBoolean("profile_refreshed", false));
        assertNull(GoogleApiClient.sPerson);
        assertNotSame(picker, again);
        assertProfileItems(View.VISIBLE);
        // no badge linked yet: the link item instead of the profile
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_item_link_badge).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_item_profile).getVisibility());

        // Second pick: signed in, the stored profile is kept and the header shows the account.
        pickAccount(again);
        assertEquals("eve@example.com", PlusSignInUtil.getInstance().getAccountName());
        assertEquals(1, server.data("registergcm").size());
        assertEquals(1000, Profile.current(activity).id);
        TextView username = (TextView) activity.findViewById(R.id.nav_header_username);
        assertEquals("eve@example.com", username.getText().toString());
        assertEquals(View.VISIBLE, username.getVisibility());
        assertProfileItems(View.VISIBLE);

        PlusSignInUtil.getInstance().signOut();
        assertProfileItems(View.GONE);
        assertFalse(activity.findViewById(R.id.nav_item_link_badge).isShown());
        // Signed out, then the person cancels the picker of a new sign-in: it is not asked again.
        Host.idle();
        ShadowActivity.IntentSenderRequest declined = tapSignIn();
        assertNotSame(again, declined);
        main.pause().stop().restart();
        shadowOf(activity).callOnActivityResult(declined.requestCode, Activity.RESULT_CANCELED, null);
        main.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(declined, shadowOf(activity).getLastIntentSenderRequest());
        assertProfileItems(View.GONE);

        // With no stored profile, the screen is closed before the profile task has returned (of an
        // account whose badge is linked, which would be welcomed back).
        Profile.setCurrent(activity, null);
        ShadowActivity.IntentSenderRequest last = tapSignIn();
        GoogleApiClient.signIn("Alice", "Archer", "https://plus.google.com/101", "http://127.0.0.1:8089/img/alice.png",
                "http://127.0.0.1:8089/img/cover.png", "alice@example.com");
        shadowOf(activity).callOnActivityResult(last.requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop().destroy();
        Host.idle(); // the task's result finds no screen, and is dropped
    }
}
