/*
 * Checks the three-day schedule for a signed-in badge: the pages and their titles, Thursday's
 * rows, what a click on a session, on an open slot and on an event starts, and that the schedule
 * is current and titled after moving away and back and after the activity is recreated. The day
 * helper selects a pager page and looks up that day's SlotListFragment among the schedule's child
 * fragments to reach its list.
 */
package com.lorlavan;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends ScreenTestBase {

    @Test
    public void threeDaysWithBookedOpenAndEventSlots() throws Exception {
        signInAs("B1001");
        // The controller is kept so the activity can be recreated at the end.
        ActivityController<MainActivity> controller = launchController();
        MainActivity activity = controller.get();
        navigate(activity, R.id.nav_item_schedule);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Thursday", pager.getAdapter().getPageTitle(0));
        assertEquals("Saturday", pager.getAdapter().getPageTitle(2));

        ListView thursday = day(activity, 0);
        ListAdapter slots = thursday.getAdapter();
        assertEquals(3, slots.getCount());
        assertEquals("9am", text(slots, 0, R.id.timestamp));
        assertEquals("Offline Sync", text(slots, 0, R.id.title));
        assertEquals("Hall A", text(slots, 0, R.id.subtitle));
        assertEquals("Add session", text(slots, 1, R.id.title));
        // Row 1 is an open slot: its title offers to add a session and its subtitle counts how
        // many are available.
        assertEquals("1 available", text(slots, 1, R.id.subtitle));

        thursday.performItemClick(null, 0, 0);
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), session.getComponent().getClassName());
        // A booked row opens SessionDetailActivity with its session id.
        assertEquals(1, session.getLongExtra("sessionItemId", -1));
        // An open slot opens the list of sessions for that slot's id instead.
        thursday.performItemClick(null, 1, 0);
        Intent sessions = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionListDetailActivity.class.getName(), sessions.getComponent().getClassName());
        assertEquals(2, sessions.getLongExtra("slotId", -1));

        ListView friday = day(activity, 1);
        assertEquals("Lunch on the Lawn", text(friday.getAdapter(), 1, R.id.title));
        assertEquals("Main Lawn", text(friday.getAdapter(), 1, R.id.subtitle));
        friday.performItemClick(null, 1, 0);
        // Friday's row 1 is an event that shows only a location; clicking it starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back to the schedule from another screen: the new schedule is current and shows its pages.
        navigate(activity, R.id.nav_item_news);
        navigate(activity, R.id.nav_item_schedule);
        // The fragment held in the container must be the same object MainActivity reports as
        // current, not the schedule shown before.
        assertSame(activity.getSupportFragmentManager().findFragmentById(R.id.grp_activity_container), activity.getCurrentFragment());
        assertEquals("Schedule", activity.getActionBar().getTitle());
        assertEquals(3, day(activity, 0).getAdapter().getCount());
        // Rotated: the restored schedule is current again and keeps its title.
        activity = controller.recreate().get();
        assertTrue(activity.getCurrentFragment() instanceof ScheduleMainFragment);
        assertEquals("Schedule", activity.getActionBar().getTitle());
    }

    private static ListView day(MainActivity activity, int day) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // ViewPager keeps only pages near the current one, so the page is selected and settled
        // before its fragment is looked up.
        pager.setCurrentItem(day);
        settle();
        for (Fragment fragment : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            // Matching on day_arg picks this day's fragment among the other pages the child
            // manager still holds.
            if (fragment instanceof SlotListFragment && fragment.getArguments().getInt("day_arg") == day) {
                return (ListView) fragment.getView().findViewById(R.id.lv_refreshable_list);
            }
        }
        // null when no fragment for that day is attached.
        return null;
    }
}
