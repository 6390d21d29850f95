/*
 * Robolectric tests of three list screens. The speaker list is hosted alone after a sync of
 * speaker data. The sponsor and things-to-do lists are reached through MainActivity navigation,
 * and the test then follows a things-to-do row into its detail screen. Each test syncs or launches
 * before reading an adapter, because the rows come from data that sync stored.
 */
package com.lorlavan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorlavan.start.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SpeakersSponsorsThingsToDoTest extends ScreenTestBase {

    @Test
    public void speakersOneRowPerSpeakerWithLastName() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("speaker_data", true);
        // Only the speaker_data flag is set, so just speakers are stored before the fragment is
        // hosted. The list must then show three rows, with text1 reading Quill in the first row
        // and Marsh in the last.
        Host.sync(extras);
        ListView list = (ListView) host(new SpeakerListFragment()).findViewById(R.id.lv_refreshable_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Quill", text(list.getAdapter(), 0, android.R.id.text1));
        assertEquals("Marsh", text(list.getAdapter(), 2, android.R.id.text1));
    }

    @Test
    public void sponsorsLogoRowsAndSponsorOnlyRefresh() throws Exception {
        MainActivity activity = launch();
        navigate(activity, R.id.nav_item_sponsors);
        ListAdapter sponsors = ((ListView) activity.findViewById(R.id.lv_refreshable_list)).getAdapter();
        assertEquals(2, sponsors.getCount());
        View row = sponsors.getView(1, null, null);
        // settle() runs after getView, so the logo, which arrives after the row is built, is in
        // place before the drawable is checked.
        settle();
        assertNotNull(((ImageView) row.findViewById(R.id.tv_sponsor_logo)).getDrawable());

        // The keys go through a TreeSet so the check doesn't depend on Bundle key order; a pull on
        // the sponsor screen asks only for sponsor data, forced and expedited.
        assertEquals("[expedited, force, sponsor_data]", new TreeSet<>(pullToRefresh(activity).keySet()).toString());
    }

    @Test
    public void thingsToDoListThenDetailWithWebsiteAndMap() throws Exception {
        MainActivity activity = launch();
        navigate(activity, R.id.nav_item_things_to_do);
        ListView list = (ListView) activity.findViewById(R.id.lv_refreshable_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the header with the latest line, and position 1 holds the first titled
        // item.
        assertEquals("Open late on Friday", text(list.getAdapter(), 0, R.id.thingstodo_header_latest));
        assertEquals("Harbour Market", text(list.getAdapter(), 1, R.id.thingstodo_header_title));

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent the click started is replayed into a real detail activity, and Host.idle lets
        // its loading finish before the title is read.
        ThingsToDoItemDetailActivity detail = Robolectric.buildActivity(ThingsToDoItemDetailActivity.class, intent).setup().get();
        Host.idle();
        assertEquals("City Museum", text(detail, R.id.thingstodo_item_title));
        detail.findViewById(R.id.thingstodo_item_website).performClick();
        Intent website = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.festival.example/todo/2", website.getDataString());
        detail.findViewById(R.id.thingstodo_item_location).performClick();
        // The location opens a geo URI whose query is the name and address joined by ", " and
        // percent-encoded, so spaces become %20 and the comma %2C.
        assertEquals("geo:0,0?q=City%20Museum%2C%20Park%20Road", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
