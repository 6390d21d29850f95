/*
 * Checks that SyncManager keeps a separate queue of insert, update and delete operations for each
 * entity class, in call order. It then checks that a SyncTask subclass replays the queued NewsItem
 * operations through its remote hooks before merging the remote list into the local table. In that
 * merge a row is replaced when the remote copy is newer, kept when the local copy is newer,
 * dropped when the remote no longer has it and added when it is new, and the news table's content
 * URI is then notified. A second doWork must replay nothing and notify once for its single
 * deletion.
 */
package com.lorlavan.tasks;

import com.lorlavan.AppDb;
import com.lorlavan.AppTestBase;
import com.lorlavan.models.NewsItem;
import com.lorlavan.models.Speaker;
import com.lorlavan.models.SyncOperation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SyncTaskTest extends AppTestBase {

    /**
     * Builds a NewsItem from an id, an updated time in epoch milliseconds and a title; the merge
     * compares these dates row by row.
     */
    private static NewsItem news(long id, long updated, String title) {
        NewsItem item = new NewsItem();
        item.id = id;
        item.updated = new Date(updated);
        item.title = title;
        return item;
    }

    /** The queue keeps each class's operations in order; the base SyncTask replays them, then merges by id and date. */
    @Test
    public void queuedOperationsReplayThenLocalRowsMergeById() throws Exception {
        SyncManager.doInsert(news(5, 1000, "five"));
        // The Speaker operation lands in Speaker's own queue, so NewsItem's queue below holds 3
        // operations, not 4.
        SyncManager.doUpdate(new Speaker());
        SyncManager.doUpdate(news(6, 1000, "six"));
        SyncManager.doDelete(news(7, 1000, "seven"));
        List<SyncOperation> ops = SyncManager.getOperations(NewsItem.class);
        assertEquals(3, ops.size());
        assertEquals(SyncOperation.VERB_INSERT, ops.get(0).verb);
        assertEquals(NewsItem.class.getName(), ops.get(2).className);
        assertEquals(1, SyncManager.getOperations(Speaker.class).size());

        // Local rows: id 1 is older than its remote copy (1000 < 2000), id 2 is newer (3000 >
        // 2000), and id 3 has no remote copy.
        AppDb db = new AppDb(RuntimeEnvironment.getApplication());
        db.newsitems.add(Arrays.asList(news(1, 1000, "a"), news(2, 3000, "b"), news(3, 1000, "c")));
        // A mutable copy, so that the second sync can drop an item from it.
        final List<NewsItem> remote = new ArrayList<NewsItem>(Arrays.asList(news(1, 2000, "a2"), news(2, 2000, "b2"), news(4, 1000, "d")));
        final List<String> replayed = new ArrayList<String>();
        // The anonymous subclass supplies the remote list and records each replayed call as its
        // verb plus the title, so the replay order can be compared as strings.
        SyncTask<NewsItem> task = new SyncTask<NewsItem>(NewsItem.class) {
            @Override
            protected List<NewsItem> getRemoteItems() {
                return remote;
            }

            @Override
            protected void insertOnRemote(NewsItem entity) {
                replayed.add("insert " + entity.title);
            }

            @Override
            protected void updateOnRemote(NewsItem entity) {
                replayed.add("update " + entity.title);
            }

            @Override
            protected void deleteOnRemote(NewsItem entity) {
                replayed.add("delete " + entity.title);
            }
        };
        task.doWork(RuntimeEnvironment.getApplication());

        assertEquals(Arrays.asList("insert five", "update six", "delete seven"), replayed);
        // newer remote 1 updates, older remote 2 does not, 3 is gone from the remote, 4 is new
        List<NewsItem> local = db.newsitems.query().orderBy("id").getList();
        assertEquals(3, local.size());
        assertEquals("a2", local.get(0).title);
        assertEquals("b", local.get(1).title);
        assertEquals(4, local.get(2).id);
        List<ShadowContentResolver.NotifiedUri> notified =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getNotifiedUris();
        // The last notified URI must be the news table's, so the merge ends by notifying that
        // table.
        assertEquals(db.newsitems.getContentUri(), notified.get(notified.size() - 1).uri);

        // The next sync replays nothing again; its only change, a row gone from the remote, is notified.
        remote.remove(2);
        int notifications = notified.size();
        task.doWork(RuntimeEnvironment.getApplication());
        // Still 3 entries: operations replayed by the first sync are not replayed again.
        assertEquals(3, replayed.size());
        assertEquals(2, db.newsitems.query().getList().size());
        assertEquals(notifications + 1, notified.size());
    }
}
