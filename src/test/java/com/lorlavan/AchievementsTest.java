/*
 * Checks the achievements page of the challenges screen and the round trip of PlayGamesAchievement
 * through a Parcel. The first method signs in through GoogleApiClient and registers three
 * achievements, one of them unlocked. It opens page 1 of the view pager and drives the action-bar
 * filter popup. It then follows grid taps into AchievementDetailActivity through the started
 * intents. It also recreates that detail screen, and adds a bare list fragment to a plain
 * FragmentActivity to pick a filter before any data has arrived.
 */
package com.lorlavan;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.models.PlayGamesAchievement;
import com.lorlavan.start.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AchievementsTest extends HuntTestBase {

    @Test
    public void achievementsGridCountsUnlockedFiltersAndOpensDetail() throws Exception {
        GoogleApiClient.signIn("Alice", "Archer", "https://plus.google.com/101", "http://127.0.0.1:8089/img/alice.png",
                "http://127.0.0.1:8089/img/cover.png", "alice@example.com");
        GoogleApiClient.addAchievement("a1", "First Steps", "Open the app.", null);
        GoogleApiClient.addAchievement("a2", "Networker", "Make three connections.", null);
        GoogleApiClient.addAchievement("a3", "Completionist", "Complete every challenge.", null);
        // Only a1 is unlocked, so the header counts 1 and the locked filter later leaves two
        // achievements.
        PlusSignInUtil.getInstance().unlockAchievement("a1");
        MainActivity activity = openFromDrawer(R.id.nav_item_challenges);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        Host.idle();

        GridView grid = (GridView) activity.findViewById(R.id.gv_refreshable_list);
        // Four items: a header at position 0 plus the three achievements.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("1", text(grid.getAdapter().getView(0, null, grid), R.id.achievements_count));
        View filter = activity.getActionBar().getCustomView();
        filter.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu item, as a tap on that popup entry would
        // deliver it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.locked));
        assertEquals("Locked", text(filter, R.id.challenge_main_menu));
        // The header plus the two locked achievements, with Networker at position 1.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Networker", ((PlayGamesAchievement) grid.getItemAtPosition(1)).name);
        // For a locked achievement, the detail screen's timestamp view reads Locked.
        assertEquals("Locked", detail(activity, grid));

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.unlocked));
        assertEquals("First Steps", ((PlayGamesAchievement) grid.getItemAtPosition(1)).name);
        // The unlock time depends on when a1 was unlocked and on the clock, so only its shape is
        // matched, for example Unlocked on Mon 3rd at 9:05am; the first argument prints the actual
        // text on failure.
        assertTrue(detail(activity, grid), detail(activity, grid).matches("Unlocked on [A-Z][a-z]{2} \\d+(st|nd|rd|th) at \\d+:\\d\\d(am|pm)"));

        // Rotated, the detail screen keeps a single detail fragment.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // recreate() stands in for a rotation; a count of one fragment shows the detail fragment
        // was not added a second time.
        assertEquals(1, Robolectric.buildActivity(AchievementDetailActivity.class, intent).setup().recreate()
                .get().getSupportFragmentManager().getFragments().size());

        // A filter picked before the first fetch has returned: nothing to filter yet.
        AchievementListFragment early = AchievementListFragment.newInstance();
        // A plain FragmentActivity hosts the fragment alone, without MainActivity and its pager
        // around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, early).commit();
        // Runs the commit now, so the fragment's view exists before filterItems is called.
        host.getSupportFragmentManager().executePendingTransactions();
        early.filterItems(2);
        Host.idle();
        // Still 4, the header and all three achievements, so the filter picked early does not
        // narrow the list that arrives later.
        assertEquals(4, ((GridView) early.getView().findViewById(R.id.gv_refreshable_list)).getAdapter().getCount());
    }

    @Test
    public void achievementParcelKeepsFieldsAndNullDate() {
        // activityDate is set and state keeps its default, which isUnlocked reports as unlocked.
        PlayGamesAchievement unlocked = new PlayGamesAchievement();
        unlocked.name = "First Steps";
        unlocked.unlockedImageUrl = "http://127.0.0.1:8089/img/a1.png";
        unlocked.activityDate = new Date(1432900000000L);
        unlocked.description = "Open the app.";
        PlayGamesAchievement back = reparcel(unlocked);
        assertTrue(back.isUnlocked());
        assertEquals("First Steps", back.name);
        assertEquals("http://127.0.0.1:8089/img/a1.png", back.unlockedImageUrl);
        assertEquals(unlocked.activityDate, back.activityDate);
        assertEquals("Open the app.", back.description);

        PlayGamesAchievement locked = new PlayGamesAchievement();
        // State 1 reads back as locked, and the null name and activityDate come back as null.
        locked.state = 1;
        back = reparcel(locked);
        assertFalse(back.isUnlocked());
        assertNull(back.activityDate);
        assertNull(back.name);
    }

    private static PlayGamesAchievement reparcel(PlayGamesAchievement achievement) {
        Parcel parcel = Parcel.obtain();
        achievement.writeToParcel(parcel, 0);
        // Writing leaves the data position at the end; rewinding to 0 lets CREATOR read from the
        // first value written.
        parcel.setDataPosition(0);
        return PlayGamesAchievement.CREATOR.createFromParcel(parcel);
    }

    /** Taps the first achievement in the grid and returns the timestamp its detail screen shows. */
    private static String detail(MainActivity activity, GridView grid) throws Exception {
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return text(Robolectric.buildActivity(AchievementDetailActivity.class, intent).setup().get(), R.id.timestamp);
    }
}
