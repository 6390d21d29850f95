/*
 * Runs named groups of sync tasks in the background. A static table maps each action string to an
 * array of task objects. start sends an intent carrying the action to this service, and
 * onHandleIntent looks the action up and runs that array's tasks in order. The task objects are
 * created once, when the class loads, and reused on every run.
 */
package com.lorlavan.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * AppService
 * Generic intent service for running sync jobs...
 */
public class AppService extends IntentService {

    public static final String ACTION_NEWSITEM_SYNC = "com.lorlavan.newsitemsync";
    public static final String ACTION_FULL_SYNC = "com.lorlavan.fullsync";
    public static final String ACTION_SPONSOR_SYNC = "com.lorlavan.sponsorsync";
    public static final String ACTION_SPEAKER_SYNC = "com.lorlavan.speakersync";
    public static final String ACTION_SESSION_SYNC = "com.lorlavan.sessionsync";
    public static final String ACTION_SLOT_SYNC = "com.lorlavan.slotsync";
    /**
     * Shared by every run; the full-sync entry holds its own task instances, separate from those
     * in the single-task entries.
     */
    public static ConcurrentHashMap<String, Task[]> jobs = new ConcurrentHashMap<>();


    static {
        // The full-sync action runs every task below.
        jobs.put(ACTION_FULL_SYNC, new Task[]{
                        new NewsItemTask(),
                        new SponsorTask(),
                        new SpeakerTask(),
                        new SessionTask(),
                        new SlotTask()
        });
        jobs.put(ACTION_NEWSITEM_SYNC, new Task[]{
                        new NewsItemTask()
        });
        jobs.put(ACTION_SPONSOR_SYNC, new Task[]{
                        new SponsorTask()
        });
        jobs.put(ACTION_SPEAKER_SYNC, new Task[]{
                        new SpeakerTask()
        });
        jobs.put(ACTION_SESSION_SYNC, new Task[]{
                        new SessionTask()
        });

        jobs.put(ACTION_SLOT_SYNC, new Task[]{
                        new SlotTask()
        });

    }

    public static void start(String actionJob, Context context) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction(actionJob);
        context.startService(intent);

    }

    public AppService() {
        super("babbq service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // An action with no entry gives null here; iterating it throws, and that exception is
        // caught and printed like any task failure.
        Task[] job = jobs.get(action);
        try {
            doJob(job);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void doJob(Task[] job) throws Exception {
        // Tasks run one after another; the first one that throws stops the rest of the array.
        for (Task task : job) {
            task.doWork(this);
        }
    }


}
