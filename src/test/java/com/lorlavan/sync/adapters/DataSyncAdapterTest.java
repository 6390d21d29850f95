package com.lorlavan.sync.adapters;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorlavan.AppDb;
import com.lorlavan.AppTestBase;
import com.lorlavan.models.Profile;
import com.lorlavan.start.Host;
import com.lorlavan.tasks.Api;
import com.mellalix.lime.DataSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lorlavan.sync.adapters.DataSyncAdapter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataSyncAdapterTest extends AppTestBase {
    /* The kinds in the adapter's order, and the rows the server has of each for profile 1. */
    private static final String[] FLAGS = {KEY_NEWS_DATA, KEY_SPONSOR_DATA, KEY_SLOTS_DATA, KEY_SPEAKERS_DATA,
            KEY_SESSION_DATA, KEY_CHALLENGES_DATA, KEY_THINGS_TODO_DATA, KEY_SCHEDULE_DATA, KEY_ENTRIES_DATA,
            KEY_CONNECTIONS_DATA};
    private static final int[] ROWS = {3, 2, 6, 3, 7, 4, 2, 1, 2, 1};

    private Application app;
    private AppDb db;
    private DataSet<?>[] sets;
    private final List<Integer> notified = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void observe() {
        app = RuntimeEnvironment.getApplication();
        db = new AppDb(app);
        sets = new DataSet<?>[] {db.newsitems, db.sponsors, db.slots, db.speakers, db.sessions, db.challenges,
                db.thingstodoitems, db.schedules, db.entries, db.connections};
        for (int i = 0; i < sets.length; i++) {
            final int kind = i;
            app.getContentResolver().registerContentObserver(sets[i].getContentUri(), false, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    notified.add(kind);
                }
            });
        }
    }

    /* The row count of each kind, and which kinds were notified since the last call. */
    private String state() {
        StringBuilder s = new StringBuilder();
        for (DataSet<?> set : sets) {
            s.append(set.query().getList().size()).append(' ');
        }
        s.append("notified ").append(notified);
        notified.clear();
        return s.toString();
    }

    /* The state after the first n kinds were fetched, those in notice notified. */
    private static String expected(int n, List<Integer> notice) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ROWS.length; i++) {
            s.append(i < n ? ROWS[i] : 0).append(' ');
        }
        return s.append("notified ").append(notice).toString();
    }

    private static Bundle flags(String... keys) {
        Bundle extras = new Bundle();
        for (String key : keys) {
            extras.putBoolean(key, true);
        }
        return extras;
    }

    private int scheduleBroadcasts() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += "action_babbq_schedule_updated".equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eachFlaggedKindIsFetchedAlone() throws Exception {
        // the current profile of a later launch: a stored profile and its linked id
        db.profiles.add(Api.current.getProfile("B1001"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("linked_profile_id", 1).commit();
        for (int i = 0; i < FLAGS.length; i++) {
            assertEquals(0, Host.sync(flags(FLAGS[i])).stats.numIoExceptions);
            assertEquals(FLAGS[i], expected(i + 1, Collections.singletonList(i)), state());
            assertEquals(FLAGS[i], i < 7 ? 0 : 1, scheduleBroadcasts());
        }
        assertEquals("Bruno", db.profiles.query().where("id=2").getSingle().firstName);
    }

    @Test
    public void noFlagFetchesAllKindsAndUserKindsOnlyWithAProfile() throws Exception {
        Host.sync(flags(KEY_SCHEDULE_DATA, KEY_ENTRIES_DATA, KEY_CONNECTIONS_DATA));
        assertEquals(expected(0, new ArrayList<Integer>()), state());
        Host.sync(new Bundle());
        assertEquals(expected(7, Arrays.asList(0, 1, 2, 3, 4, 5, 6)), state());
        assertEquals(0, scheduleBroadcasts());

        Profile.setCurrent(app, Api.current.getProfile("B1001"));
        Host.sync(new Bundle());
        assertEquals(expected(10, Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)), state());
        assertEquals(1, scheduleBroadcasts());
        // with a profile the challenges come marked: 10 has a correct entry of profile 1
        assertTrue(db.challenges.query().where("id=10").getSingle().completed);
    }

    @Test
    public void unknownFlagsAndTheKeptAllDataFetchAllKinds() throws Exception {
        // the extras of a forced request carry only the host's flags: all kinds
        Bundle forced = flags(ContentResolver.SYNC_EXTRAS_MANUAL, ContentResolver.SYNC_EXTRAS_EXPEDITED, "bogus");
        Host.sync(forced);
        assertEquals(expected(7, Arrays.asList(0, 1, 2, 3, 4, 5, 6)), state());
        assertTrue(forced.getBoolean("all_data"));
        // all_data kept in the extras wins over a single flag
        forced.putBoolean(KEY_NEWS_DATA, true);
        db.sponsors.removeAll();
        Host.sync(forced);
        assertEquals(2, db.sponsors.query().getList().size());
    }

    @Test
    public void aFailingTaskStopsTheRestAndCountsAnIoError() throws Exception {
        // the slots fail: news and sponsors are stored, the kinds after slots are not fetched
        server.data("slots").add("broken");
        assertEquals(1, Host.sync(new Bundle()).stats.numIoExceptions);
        assertEquals(expected(2, Arrays.asList(0, 1)), state());
        // things to do that fail to load keep the rows stored before
        Host.sync(flags(KEY_THINGS_TODO_DATA));
        server.data("todos").add("broken");
        assertEquals(1, Host.sync(flags(KEY_THINGS_TODO_DATA)).stats.numIoExceptions);
        assertEquals(2, db.thingstodoitems.query().getList().size());
    }
}
