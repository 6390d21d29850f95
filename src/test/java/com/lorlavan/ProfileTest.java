/*
 * Tests the profile screen and the hidden counter dialog. The first test links a profile, sets a
 * leaderboard score, adds two achievements and unlocks one, and clicks the first Thursday slot. It
 * then checks the profile's name, job, counts and activity stream, and that seven clicks on the
 * hidden view open a dialog whose button starts a challenge detail. The second test calls App's
 * two counters directly to check when the dialog shows and that it shows again afterwards.
 * clearCounters zeroes both static counters by reflection before each test, so counts cannot carry
 * over from an earlier test.
 */
package com.lorlavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlavan.accounts.PlusSignInUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends HuntTestBase {

    /** The counters are process statics: a new process starts them at 0. */
    @Before
    public void clearCounters() throws Exception {
        for (String name : new String[] {"mCounter1", "mCounter2"}) {
            Field counter = App.class.getDeclaredField(name);
            counter.setAccessible(true);
            // The target object is null because the fields are static.
            counter.setInt(null, 0);
        }
    }

    @Test
    public void profileShowsScoreStreamCountsAndHiddenCounterOpensErdChallenge() throws Exception {
        linkAlice();
        PlusSignInUtil.getInstance().setLeaderboardScore(10);
        GoogleApiClient.addAchievement("a1", "First Steps", "Open the app.", null);
        GoogleApiClient.addAchievement("a2", "Networker", "Make three connections.", null);
        PlusSignInUtil.getInstance().unlockAchievement("a1");
        MainActivity activity = openFromDrawer(R.id.nav_item_schedule);
        ViewPager days = (ViewPager) activity.findViewById(R.id.view_pager);
        // Page 0 is Thursday; its fragment, and so its list, is reached through the pager's
        // adapter.
        ListView thursday = (ListView) ((FragmentStatePagerAdapter) days.getAdapter()).getItem(0).getView()
                .findViewById(R.id.lv_refreshable_list);
        // A real row view is passed to the click, not null.
        thursday.performItemClick(thursday.getAdapter().getView(0, null, thursday), 0, 0);
        navigate(activity, R.id.nav_item_profile);

        assertEquals("Alice Archer", text(activity, R.id.name));
        assertEquals("Developer", text(activity, R.id.job));
        ListView stream = (ListView) activity.findViewById(R.id.activity_list);
        assertEquals("10", text(activity, R.id.bbq_score));
        // Only the one unlocked achievement of the two added is counted.
        assertEquals("1", text(activity, R.id.achievments_number));
        assertEquals("1", text(activity, R.id.connection_count));
        List<String> statuses = new ArrayList<String>();
        // Starts at 1, skipping row 0 of the stream, so only the status rows are collected.
        for (int i = 1; i < stream.getAdapter().getCount(); i++) {
            statuses.add(text(stream.getAdapter().getView(i, null, stream), R.id.status));
        }
        assertEquals(Arrays.asList("Completed Say Hello", "Connected with Bruno Baker", "Unlocked First Steps"), statuses);

        for (int i = 0; i < 7; i++) {
            activity.findViewById(R.id.hidden_view).performClick();
        }
        Dialog erd = ShadowDialog.getLatestDialog();
        assertEquals("The one and only ERD", text(erd, R.id.title));
        // Cleared so the intent read next is the one the dialog's button started, not one left
        // over from navigation.
        shadowOf(activity).clearNextStartedActivities();
        erd.findViewById(R.id.positive_button).performClick();
        Intent egg = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChallengeDetailActivity.class.getName(), egg.getComponent().getClassName());
        // The challenge id and the entry code are read back with the keys ChallengeDetailActivity
        // declares.
        assertEquals(93L, egg.getLongExtra(ChallengeDetailActivity.KEY_CHALLENGE_ITEM_ID, -1));
        assertEquals("dategg", egg.getStringExtra(ChallengeDetailActivity.KEY_CHALLENGE_ENTRY_CODE));
    }

    @Test
    public void counterDialogNeedsCounterOneThenSevenCounterTwoAndResets() {
        // A plain Activity is enough as the context incrementCounter2 is given.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.incrementCounter2(activity);
        App.incrementCounter1();
        App.incrementCounter1();
        for (int i = 0; i < 7; i++) {
            App.incrementCounter2(activity);
        }
        // Two counter-one calls followed by seven counter-two calls show no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        App.incrementCounter1();
        App.incrementCounter2(activity);
        // A third counter-one call followed by a single counter-two call shows the dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        App.incrementCounter1();
        for (int i = 0; i < 6; i++) {
            App.incrementCounter2(activity);
        }
        // After the dialog, one counter-one call followed by six counter-two calls is not yet
        // enough.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        App.incrementCounter2(activity);
        // The seventh counter-two call shows the dialog a second time.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
