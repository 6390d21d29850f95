/*
 * Runs the sessions screens against the synced data: the sorted grid and its times, the intent a
 * click starts, the pull-to-refresh spinner stopping after a sync, the sessions of one slot, and
 * the detail screen with its tags and its add-to-schedule toggle. onServer searches the fake
 * server's schedules for a session under profile 1, so the toggle is checked on the server as well
 * as through the sync it requests.
 */
package com.lorlavan;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.gson.JsonElement;
import com.lorlavan.start.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionsTest extends ScreenTestBase {

    @Test
    public void sessionsSortedWithTimeAndSlotSessions() throws Exception {
        MainActivity activity = launch();
        navigate(activity, R.id.nav_item_sessions);
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gv_refreshable_list);
        ListAdapter sessions = (ListAdapter) grid.getAdapter();
        String[] titles = {"Offline Sync", "Layouts in Depth", "Content Providers", "Motion and Transitions",
                "Testing Apps", "Closing Panel"};
        assertEquals(titles.length, sessions.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(sessions, i, R.id.tv_session_title));
        }
        assertEquals("Thu, 9:30 AM at Hall B", text(sessions, 1, R.id.tv_session_time));
        assertEquals("Sat, 2:30 PM at Hall A", text(sessions, 5, R.id.tv_session_time));
        // Position 2, "Content Providers", opens the detail with session id 3.
        grid.performItemClick(null, 2, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getLongExtra("sessionItemId", -1));

        // Pulled down: the spinner stops once the synced sessions are loaded.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.ptr_layout);
        // Turned on before the pull, so the test can see the screen turn it off once the synced
        // data is loaded.
        layout.setRefreshing(true);
        pullToRefresh(activity);
        // Runs the sync the pull requested; settle then lets the reloaded list arrive.
        Host.runRequestedSync();
        settle();
        assertFalse(layout.isRefreshing());

        // Slot 1 holds two sessions, and the Hall A one comes first.
        SessionListDetailActivity slot = Robolectric.buildActivity(SessionListDetailActivity.class,
                new Intent().putExtra("slotId", 1L)).setup().get();
        Host.idle();
        ListAdapter slotSessions = (ListAdapter) ((AdapterView<?>) slot.findViewById(R.id.gv_refreshable_list)).getAdapter();
        assertEquals(2, slotSessions.getCount());
        assertEquals("Thu, 9:30 AM at Hall A", text(slotSessions, 0, R.id.tv_session_time));
        assertEquals("Layouts in Depth", text(slotSessions, 1, R.id.tv_session_title));
    }

    @Test
    public void detailShowsSessionAndTogglesSchedule() throws Exception {
        // Signing in and launching MainActivity first gives adding to the schedule a profile to
        // store the session for.
        signInAs("B1001");
        launch();
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class,
                new Intent().putExtra("sessionItemId", 4L)).setup().get();
        Host.idle();
        View view = activity.getWindow().getDecorView();
        assertEquals("Motion and Transitions", text(view, R.id.title));
        assertEquals("Animating screens.", text(view, R.id.description).trim());
        assertEquals("Ben Ortiz", text(view, R.id.tv_speaker_name));
        assertEquals("Friday, 10:00 AM - 11:00 AM at Hall B", text(view, R.id.time));
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.layout_tags);
        assertEquals(2, tags.getChildCount());
        assertEquals("motion", ((Button) tags.getChildAt(1)).getText().toString());
        // sessions changed by a sync: the reloaded detail shows each tag once
        activity.getContentResolver().notifyChange(new AppDb(activity).sessions.getContentUri(), null);
        Host.idle();
        assertEquals(2, tags.getChildCount());

        ImageView add = (ImageView) activity.findViewById(R.id.add_to_schedule);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Host.idle();
        // The click adds the session to the signed-in profile's schedule on the server and
        // requests a sync flagged schedule_data.
        assertTrue(onServer(4));
        assertTrue(requestedSyncExtras().getBoolean("schedule_data"));
        Host.runRequestedSync();
        // 1600 ms of main-looper time let the icon change finish before its drawable resource is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(R.drawable.ic_addsession_added_check, shadowOf(add.getDrawable()).getCreatedFromResId());

        // A second click removes the session from the server schedule and requests another sync.
        add.performClick();
        Host.idle();
        assertFalse(onServer(4));
        assertNotNull(Host.runRequestedSync());

        // An unknown session leaves the screen as inflated.
        activity = Robolectric.buildActivity(SessionDetailActivity.class, new Intent().putExtra("sessionItemId", 999L)).setup().get();
        Host.idle();
        assertFalse(activity.findViewById(R.id.layout_tags).isShown());
    }

    private boolean onServer(long sessionId) {
        for (JsonElement schedule : server.data("schedules")) {
            if (schedule.getAsJsonObject().get("SessionId").getAsLong() == sessionId
                    && schedule.getAsJsonObject().get("ProfileId").getAsLong() == 1) {
                return true;
            }
        }
        return false;
    }
}
