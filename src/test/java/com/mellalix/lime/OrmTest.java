/*
 * Exercises the ORM through AppDb's tables: add replaces a row with the same id, and find looks up
 * by that id and gives null when the id is absent. query filters and orders rows and returns a
 * list or a single row, and remove deletes one row, a list of rows, or every row through
 * removeAll. The tests also check that fields pointing at other rows are filled through joins two
 * levels deep, and that booleans are stored as 0 and 1 while dates sort by time. Finally,
 * notifyChange on a table must reload only a DataLoader that watches that table's URI.
 */
package com.mellalix.lime;

import android.app.Application;
import android.support.v4.content.Loader;

import com.lorlavan.AppDb;
import com.lorlavan.AppTestBase;
import com.lorlavan.models.Entry;
import com.lorlavan.models.NewsItem;
import com.lorlavan.models.Schedule;
import com.lorlavan.models.Session;
import com.lorlavan.models.Slot;
import com.lorlavan.models.Speaker;
import com.lorlavan.start.Host;
import com.mellalix.lime.babbq.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The rules of the ORM, through AppDb as the app uses it. */
public class OrmTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so each test opens its own AppDb on the
     * Robolectric application.
     */
    private final AppDb db = new AppDb(RuntimeEnvironment.getApplication());

    /**
     * The title is "n" followed by the id; updated may be null, to test rows without a date.
     */
    private static NewsItem news(long id, Date updated, boolean deleted) {
        NewsItem item = new NewsItem();
        item.id = id;
        item.updated = updated;
        item.deleted = deleted;
        item.title = "n" + id;
        return item;
    }

    @Test
    public void addReplacesByIdFindUsesServerIdAndRemoveDeletesRows() {
        db.newsitems.add(Arrays.asList(news(7, new Date(1), false), news(8, new Date(2), false), news(9, null, false)));
        NewsItem again = news(7, new Date(3), false);
        again.title = "again";
        // Adding id 7 again replaces the first row rather than adding a fourth, as the count of 3
        // then shows.
        db.newsitems.add(again);
        assertEquals(3, db.newsitems.query().getList().size());
        assertEquals("again", db.newsitems.find(7).title);
        assertNull(db.newsitems.find(70));
        assertNull(db.newsitems.query().where("title=?", "none").getSingleOrNull());
        // getSingle also gives null, without throwing, when no row matches.
        assertNull(db.newsitems.query().where("title=?", "none").getSingle());

        db.newsitems.remove(db.newsitems.find(8));
        assertNull(db.newsitems.find(8));
        assertEquals("again", db.newsitems.find(7).title);
        // remove accepts a whole list as well as a single item.
        db.newsitems.remove(db.newsitems.query().getList());
        assertEquals(0, db.newsitems.query().getList().size());
        db.newsitems.add(news(1, null, false));
        db.newsitems.removeAll();
        assertEquals(0, db.newsitems.query().getList().size());
    }

    @Test
    public void oneToOneFieldsJoinTwoLevelsDeep() {
        // Builds the chain Schedule, then Session, then Speaker and Slot, linked only by id
        // fields; the test then reads them back through the object fields.
        Speaker speaker = new Speaker();
        speaker.id = 3;
        speaker.lastName = "Ruiz";
        db.speakers.add(speaker);
        Slot slot = new Slot();
        slot.id = 4;
        slot.day = 2;
        slot.hour = 13.5;
        db.slots.add(slot);
        Session session = new Session();
        session.id = 5;
        session.title = "Smoke";
        session.speakerId = 3;
        session.slotId = 4;
        db.sessions.add(session);
        Schedule schedule = new Schedule();
        schedule.id = 6;
        schedule.sessionId = 5;
        db.schedules.add(schedule);

        // find fills speaker and slot from speakerId 3 and slotId 4.
        Session found = db.sessions.find(5);
        assertEquals("Ruiz", found.speaker.lastName);
        assertEquals(13.5, found.slot.hour, 0);
        // The where argument is passed as the string "5", even though sessionId holds a number.
        Schedule read = db.schedules.query().where("sessionId=?", "5").getSingle();
        assertEquals("Smoke", read.session.title);
        // The speaker lies two levels away from the schedule row, through the session.
        assertEquals("Ruiz", read.session.speaker.lastName);
        assertEquals(2, read.session.slot.day);
    }

    @Test
    public void booleansAndDatesSelectAndSort() {
        // days 7, 19 and 9 of 1970: time order differs from the order of their text forms
        db.newsitems.add(Arrays.asList(news(1, new Date(604800000L), false), news(2, new Date(1900000000L), true),
                news(3, new Date(1641600000L), false), news(4, null, false), news(5, new Date(777600000L), false)));
        // With the deleted row 2 filtered out, four rows remain. DESC gives 3 (day 19), 5 (day 9)
        // and 1 (day 7), and the row with a null date comes last, an order that text sorting of
        // the dates would not give.
        List<NewsItem> items = db.newsitems.query().where("deleted = 0").orderBy("updated DESC").getList();
        assertEquals(4, items.size());
        assertEquals(Arrays.asList(3L, 5L, 1L), Arrays.asList(items.get(0).id, items.get(1).id, items.get(2).id));
        assertEquals(new Date(604800000L), items.get(2).updated);
        assertNull(items.get(3).updated);
        assertFalse(items.get(0).deleted);
        // The deleted flag of row 2 is read back as true.
        assertEquals(true, db.newsitems.find(2).deleted);

        Entry right = new Entry();
        right.id = 1;
        right.correct = true;
        Entry wrong = new Entry();
        wrong.id = 2;
        // wrong leaves correct unset, so "correct = 1" matches entry 1 alone.
        db.entries.add(Arrays.asList(right, wrong));
        List<Entry> correct = db.entries.query().where("correct = 1").getList();
        assertEquals(1, correct.size());
        assertEquals(1, correct.get(0).id);
    }

    @Test
    public void notifyChangeReloadsDataLoaderOfThatUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The loader watches the news table's URI, and its getResult reads every news row; each
        // finished load appends its row count to sizes.
        DataLoader<List<NewsItem>> loader = new DataLoader<List<NewsItem>>(app, db.newsitems.getContentUri()) {
            @Override
            public List<NewsItem> getResult() {
                return db.newsitems.query().getList();
            }
        };
        final List<Integer> sizes = new ArrayList<Integer>();
        loader.registerListener(0, new Loader.OnLoadCompleteListener<List<NewsItem>>() {
            @Override
            public void onLoadComplete(Loader<List<NewsItem>> l, List<NewsItem> data) {
                sizes.add(data.size());
            }
        });
        loader.startLoading();
        Host.idle();
        db.newsitems.add(news(1, new Date(), false));
        // Notifying the sponsors table's URI must not reload this loader, so sizes stays [0] even
        // though a row was added.
        db.sponsors.notifyChange();
        Host.idle();
        assertEquals(Arrays.asList(0), sizes);
        // Notifying the news URI reloads the loader, and the new row then counts 1.
        db.newsitems.notifyChange();
        Host.idle();
        assertEquals(Arrays.asList(0, 1), sizes);
    }
}
