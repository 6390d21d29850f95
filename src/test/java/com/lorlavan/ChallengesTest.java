/*
 * Checks the challenge list in MainActivity for a linked user. It covers the header score, the
 * titles, each row's points and lock icon, and the tap that opens ChallengeDetailActivity. It also
 * drives the Locked, Unlocked and All entries of the action-bar filter popup. A wrong entry is put
 * on the server before linking, so that the sync brings it down. The method then moves to News and
 * back, to check that no challenge or achievement page fragment outlives the switch.
 */
package com.lorlavan;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.gson.JsonParser;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.models.Challenge;
import com.lorlavan.start.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ChallengesTest extends HuntTestBase {

    @Test
    public void challengesShowPointsLocksScoreAndFilter() throws Exception {
        // a second wrong try at the Sticker Hunt
        server.data("entries").add(JsonParser.parseString("{Id: 3, ProfileId: 1, ChallengeId: 11, Code: 'stk01', Correct: false, Updated: '2015-05-28T11:40:00'}"));
        linkAlice();
        // 1234 appears in the header with a grouping separator, as 1,234.
        PlusSignInUtil.getInstance().setLeaderboardScore(1234);
        MainActivity activity = openFromDrawer(R.id.nav_item_challenges);

        ListView list = (ListView) activity.findViewById(R.id.lv_refreshable_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals("1,234", text(adapter.getView(0, null, list), R.id.bbq_score));
        assertEquals(Arrays.asList("Say Hello", "Sticker Hunt", "Early Bird", "The One and Only ERD"), titles(list));
        View done = adapter.getView(1, null, list);
        assertEquals("10 BBQ Points", text(done, R.id.challenge_item_points));
        // Say Hello at position 1 has the unlocked icon; Sticker Hunt at 2 stays locked even
        // though it has wrong tries on the server.
        assertEquals(R.drawable.ic_challenge_unlocked, icon(done));
        assertEquals(R.drawable.ic_challenge_locked, icon(adapter.getView(2, null, list)));

        list.performItemClick(done, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChallengeDetailActivity.class.getName(), open.getComponent().getClassName());
        // The started intent carries id 10 under KEY_CHALLENGE_ITEM_ID; -1 is only the default for
        // a missing extra.
        assertEquals(10L, open.getLongExtra(ChallengeDetailActivity.KEY_CHALLENGE_ITEM_ID, -1));

        View filter = activity.getActionBar().getCustomView();
        // Each pick changes both the list and the label on the filter view: Locked leaves only
        // Sticker Hunt, Unlocked only Say Hello, and All brings back the four.
        assertEquals(Arrays.asList("Sticker Hunt"), filter(activity, filter, R.id.locked));
        assertEquals("Locked", text(filter, R.id.challenge_main_menu));
        assertEquals(Arrays.asList("Say Hello"), filter(activity, filter, R.id.unlocked));
        assertEquals("Unlocked", text(filter, R.id.challenge_main_menu));
        assertEquals(4, filter(activity, filter, R.id.all).size());

        // Another screen leaves no page of the challenges behind; back there, the pages show.
        navigate(activity, R.id.nav_item_news);
        // Checked over every fragment the manager still holds after the switch to News.
        for (Fragment left : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(left instanceof ChallengeListFragment || left instanceof AchievementListFragment);
        }
        navigate(activity, R.id.nav_item_challenges);
        // Back on challenges, the list shows its four challenges again.
        assertEquals(4, titles((ListView) activity.findViewById(R.id.lv_refreshable_list)).size());
    }

    private static List<String> filter(MainActivity activity, View filter, int item) throws Exception {
        filter.performClick();
        // The popup that the click opened; its listener is called directly with the chosen item,
        // and Host.idle() lets the filtered list settle.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Host.idle();
        return titles((ListView) activity.findViewById(R.id.lv_refreshable_list));
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Starts at 1 because position 0 is the score header, not a Challenge.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            titles.add(((Challenge) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, to compare
        // with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.challenge_item_icon)).getDrawable()).getCreatedFromResId();
    }
}
