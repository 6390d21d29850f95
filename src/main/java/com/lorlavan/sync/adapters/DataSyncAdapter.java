/*
 * Runs the app's download tasks when the Android sync framework starts a sync, choosing which
 * tasks to run from boolean flags in the sync extras. onPerformSync calls one guard method per
 * data kind in a fixed order, and each guard runs its task when its own flag is set or when
 * isAllData decides the request covers everything. isAllData treats extras with no kind flag as a
 * full sync and records its answer in the same bundle under a private key. Schedules, entries and
 * connections run only while a current Profile exists. The first task failure ends the pass and is
 * reported in the SyncResult.
 */
package com.lorlavan.sync.adapters;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.lorlavan.models.Profile;
import com.lorlavan.tasks.ChallengeTask;
import com.lorlavan.tasks.ConnectionTask;
import com.lorlavan.tasks.EntryTask;
import com.lorlavan.tasks.NewsItemTask;
import com.lorlavan.tasks.ScheduleTask;
import com.lorlavan.tasks.SessionTask;
import com.lorlavan.tasks.SlotTask;
import com.lorlavan.tasks.SpeakerTask;
import com.lorlavan.tasks.SponsorTask;
import com.lorlavan.tasks.ThingsToDoItemTask;

public class DataSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Extras keys that callers set to true to request only some kinds. Any combination may be set,
     * and leaving all of them unset means a full sync.
     */
    public static final String KEY_NEWS_DATA = "news_data";
    public static final String KEY_SPONSOR_DATA = "sponsor_data";
    public static final String KEY_SPEAKERS_DATA = "speaker_data";
    public static final String KEY_SESSION_DATA = "session_data";
    public static final String KEY_SLOTS_DATA = "slots_data";
    public static final String KEY_CHALLENGES_DATA = "challenges_data";
    public static final String KEY_SCHEDULE_DATA = "schedule_data";
    public static final String KEY_ENTRIES_DATA = "entries_data";
    public static final String KEY_CONNECTIONS_DATA = "connections_data";
    public static final String KEY_THINGS_TODO_DATA = "things_todo_data";

    /**
     * Private, so it is written by isAllData itself, or by a caller that passes the literal key.
     */
    private static final String KEY_ALL_DATA = "all_data";

    /**
     * autoInitialize is passed to the framework base class unchanged.
     */
    public DataSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * The framework calls this on its own background thread. Each selected task's doWork runs in
     * turn, in the order listed.
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        // A single try block wraps every task, so an exception from one task skips all the tasks
        // after it in this pass.
        try {
            // run tasks according to flags in bundle
            getNews(bundle);
            getSponsors(bundle);
            getSlots(bundle);
            getSpeakers(bundle);
            getSessions(bundle);
            getChallenges(bundle);
            getThingsToDo(bundle);
            // Per-user data needs a current profile. When Profile.current returns null, these
            // three kinds are skipped even if their flags are set.
            if (Profile.current(getContext()) != null) {
                getSchedules(bundle);
                getEntries(bundle);
                getConnections(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A nonzero IO exception count makes the SyncResult report a soft error, which the
            // framework may retry later instead of treating the pass as a success.
            syncResult.stats.numIoExceptions++;
        }
    }

    private void getNews(Bundle bundle) throws Exception {
        // Every get method follows this pattern. With extras holding only session_data=true,
        // isAllData is false, so getNews skips while getSessions runs.
        if (isAllData(bundle) || bundle.getBoolean(KEY_NEWS_DATA, false)) {
            NewsItemTask task = new NewsItemTask();
            task.doWork(getContext());
        }
    }

    private void getSponsors(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_SPONSOR_DATA, false)) {
            SponsorTask task = new SponsorTask();
            task.doWork(getContext());
        }
    }

    private void getSessions(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_SESSION_DATA, false)) {
            SessionTask task = new SessionTask();
            task.doWork(getContext());
        }
    }

    private void getSlots(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_SLOTS_DATA, false)) {
            SlotTask task = new SlotTask();
            task.doWork(getContext());
        }
    }

    private void getSpeakers(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_SPEAKERS_DATA, false)) {
            SpeakerTask task = new SpeakerTask();
            task.doWork(getContext());
        }
    }

    private void getChallenges(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_CHALLENGES_DATA, false)) {
            ChallengeTask task = new ChallengeTask();
            task.doWork(getContext());
        }
    }

    private void getSchedules(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_SCHEDULE_DATA, false)) {
            ScheduleTask task = new ScheduleTask();
            task.doWork(getContext());
        }
    }

    private void getEntries(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_ENTRIES_DATA, false)) {
            EntryTask task = new EntryTask();
            task.doWork(getContext());
        }
    }

    private void getThingsToDo(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_THINGS_TODO_DATA, false)) {
            ThingsToDoItemTask task = new ThingsToDoItemTask();
            task.doWork(getContext());
        }
    }

    private void getConnections(Bundle bundle) throws Exception {
        if (isAllData(bundle) || bundle.getBoolean(KEY_CONNECTIONS_DATA, false)) {
            ConnectionTask task = new ConnectionTask();
            task.doWork(getContext());
        }
    }

    /**
     * Returns true when all_data is true or when none of the ten kind keys is true. Extras holding
     * only unrelated keys, such as the manual or expedited sync flags, therefore still count as a
     * full sync.
     */
    private boolean isAllData(Bundle bundle) {

        boolean allData = bundle.getBoolean(KEY_ALL_DATA, false);
        if (!allData) {
            allData = !bundle.getBoolean(KEY_NEWS_DATA, false)
                    && !bundle.getBoolean(KEY_SPONSOR_DATA, false)
                    && !bundle.getBoolean(KEY_SPEAKERS_DATA, false)
                    && !bundle.getBoolean(KEY_SESSION_DATA, false)
                    && !bundle.getBoolean(KEY_SLOTS_DATA, false)
                    && !bundle.getBoolean(KEY_CHALLENGES_DATA, false)
                    && !bundle.getBoolean(KEY_SCHEDULE_DATA, false)
                    && !bundle.getBoolean(KEY_ENTRIES_DATA, false)
                    && !bundle.getBoolean(KEY_CONNECTIONS_DATA, false)
                    && !bundle.getBoolean(KEY_THINGS_TODO_DATA, false);
            // Writes the answer into the caller's bundle. A true result is then read straight from
            // all_data by later guards, while a false result is stored as false and recomputed
            // each time, giving the same answer.
            bundle.putBoolean(KEY_ALL_DATA, allData);
        }

        return allData;
    }
}
