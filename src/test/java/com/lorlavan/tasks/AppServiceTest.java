/*
 * Tests AppService's actions and AchievementTask. Each action is started through AppService.start
 * and run by Host. Each single action must fill only its own kind among news, sponsors, speakers,
 * sessions and slots, while the full sync fills all five. The sets are cleared before each action
 * so the counts reflect that action alone. The achievement task must leave exactly the stored
 * achievements it fetched and notify observers of the achievements URI.
 */
package com.lorlavan.tasks;

import android.app.Application;
import android.database.ContentObserver;

import com.lorlavan.AppDb;
import com.lorlavan.AppTestBase;
import com.lorlavan.models.Achievement;
import com.lorlavan.start.Host;
import com.mellalix.lime.DataSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppServiceTest extends AppTestBase {

    @Test
    public void eachActionRunsItsTasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDb db = new AppDb(app);
        DataSet<?>[] sets = {db.newsitems, db.sponsors, db.speakers, db.sessions, db.slots};
        // Each expected string gives row counts in the order of sets, each followed by a space,
        // matching how rows is built below.
        String[][] jobs = {
                {AppService.ACTION_NEWSITEM_SYNC, "3 0 0 0 0 "},
                {AppService.ACTION_SPONSOR_SYNC, "0 2 0 0 0 "},
                {AppService.ACTION_SPEAKER_SYNC, "0 0 3 0 0 "},
                {AppService.ACTION_SESSION_SYNC, "0 0 0 7 0 "},
                {AppService.ACTION_SLOT_SYNC, "0 0 0 0 6 "},
                {AppService.ACTION_FULL_SYNC, "3 2 3 7 6 "}};
        for (String[] job : jobs) {
            for (DataSet<?> set : sets) {
                set.removeAll();
            }
            // start only queues the service, and runStartedServices runs it before the counts are
            // read.
            AppService.start(job[0], app);
            Host.runStartedServices();
            StringBuilder rows = new StringBuilder();
            for (DataSet<?> set : sets) {
                rows.append(set.query().getList().size()).append(' ');
            }
            assertEquals(job[0], job[1], rows.toString());
        }
    }

    @Test
    public void achievementTaskReplacesTheAchievements() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDb db = new AppDb(app);
        Achievement gone = new Achievement();
        // This row is stored before the task runs, and the size check of three afterwards shows it
        // was not kept alongside the fetched ones.
        gone.id = 99;
        db.achievements.add(gone);
        final boolean[] notified = {false};
        // Passing false for descendants means only a notification on the exact achievements URI
        // sets the flag.
        app.getContentResolver().registerContentObserver(db.achievements.getContentUri(), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        notified[0] = true;
                    }
                });

        new AchievementTask().doWork(app);

        // Ordering by id makes index 1 the achievement with the second-lowest id.
        List<Achievement> stored = db.achievements.query().orderBy("id").getList();
        assertEquals(3, stored.size());
        assertEquals("Networker", stored.get(1).title);
        assertEquals("Make three connections.", stored.get(1).description);
        assertTrue(notified[0]);
    }
}
