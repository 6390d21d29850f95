/*
 * Stores a small set of slots and sessions directly in the local database, then checks how the
 * session list orders and formats them and how the detail screen splits tags and shows times. Both
 * tests read the rows that storeSessions writes before each one runs.
 */
package com.lorlavan;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;

import com.lorlavan.models.Session;
import com.lorlavan.models.Slot;
import com.lorlavan.models.Speaker;
import com.lorlavan.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SessionRulesTest extends ScreenTestBase {

    @Before
    public void storeSessions() {
        AppDb db = new AppDb(RuntimeEnvironment.getApplication());
        Speaker speaker = new Speaker();
        speaker.id = 1;
        speaker.bio = "";
        db.speakers.add(speaker);
        // Each pair is {day, hour}, and fractional hours give quarter hours: 9.5 shows as 9:30 and
        // 9.75 as 9:45. Slot 4's very large hour shows as Unknown in the list, and the detail
        // shows no time for it.
        double[][] slots = {{0, 9.5}, {0, 9.75}, {1, 9.25}, {2, 1.0E7}};
        for (int i = 0; i < slots.length; i++) {
            Slot slot = new Slot();
            // Slot ids start at 1, so the sessions below refer to slots by array index plus one.
            slot.id = i + 1;
            slot.day = (int) slots[i][0];
            slot.hour = slots[i][1];
            db.slots.add(slot);
        }
        // id, slot, location, tags
        Object[][] sessions = {{10, 2, "Hall A", "ui"}, {11, 1, "Hall B", "ui"}, {12, 3, "Hall B", " android , kotlin,"},
                {13, 1, "Hall A", "ui"}, {14, 4, "Hall A", ""}, {15, 1, "Hall A", "Event"}};
        for (Object[] values : sessions) {
            Session session = new Session();
            session.id = (Integer) values[0];
            session.title = "S" + values[0];
            session.description = "";
            session.speakerId = 1;
            session.slotId = (Integer) values[1];
            session.location = (String) values[2];
            session.tags = (String) values[3];
            db.sessions.add(session);
        }
    }

    @Test
    public void listSortsByDayHourLocationWithQuarterHours() throws Exception {
        View grid = host(SessionListFragment.newInstance()).findViewById(R.id.gv_refreshable_list);
        ListAdapter list = (ListAdapter) ((AdapterView<?>) grid).getAdapter();
        // The order is by day, then hour, then location: S13 and S11 share Thursday 9:30, so Hall
        // A comes before Hall B, and S10 at 9:45 follows them.
        String[] expected = {"S13 Thu, 9:30 AM at Hall A", "S11 Thu, 9:30 AM at Hall B", "S10 Thu, 9:45 AM at Hall A",
                "S12 Fri, 9:15 AM at Hall B", "S14 Sat, Unknown at Hall A"};
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(list, i, R.id.tv_session_title) + " " + text(list, i, R.id.tv_session_time));
        }
    }

    @Test
    public void detailSplitsTagsAndFallsBackToNoTime() throws Exception {
        View detail = detail(12);
        ViewGroup tags = (ViewGroup) detail.findViewById(R.id.layout_tags);
        assertEquals(2, tags.getChildCount());
        // " android , kotlin," gives two buttons: the leading space and the trailing empty entry
        // are dropped, but the space before the comma stays in "android ".
        assertEquals("android ", ((Button) tags.getChildAt(0)).getText().toString());
        assertEquals("kotlin", ((Button) tags.getChildAt(1)).getText().toString());
        // The detail shows a one-hour range, here 9:15 AM to 10:15 AM.
        assertEquals("Friday, 9:15 AM - 10:15 AM at Hall B", text(detail, R.id.time));

        detail = detail(14);
        assertEquals(View.GONE, detail.findViewById(R.id.layout_tags).getVisibility());
        // With an unknown hour the time part is left out, and only the day and location remain.
        assertEquals("Saturday at Hall A", text(detail, R.id.time));
    }

    private static View detail(long sessionId) throws Exception {
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class,
                new Intent().putExtra("sessionItemId", sessionId)).setup().get();
        // Lets the detail's loader deliver before the views are read.
        Host.idle();
        return activity.getWindow().getDecorView();
    }
}
