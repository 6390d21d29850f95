/*
 * Sets up app-wide services once per process. It stores the application context, connects the
 * sign-in helper, selects the production Api, initialises SyncManager with a database and requests
 * a sync. It also hands out analytics trackers. Two static counters open a dialog leading to a
 * challenge entry screen once both reach their limits.
 */
package com.lorlavan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.analytics.TrackerName;
import com.lorlavan.sync.SyncUtils;
import com.lorlavan.tasks.Api;
import com.lorlavan.tasks.ApiProd;
import com.lorlavan.tasks.SyncManager;
import com.lorlavan.util.MaterialDialogBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {

    private static final String GA_TRACKING_PROPERTY_ID = "UA-XXXXXXXX-X";

    private static Context sContext;

    private static String ERD_CODE = "dategg";
    private static int COUNTER_1_MAX = 1;
    private static int COUNTER_2_MAX = 6;

    private static int mCounter1 = 0;
    private static int mCounter2 = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before the other setup calls, so getAppContext returns it during
        // and after them.
        sContext = getApplicationContext();

        PlusSignInUtil.createInstance(this).connect();
        Api.current = new ApiProd(this);
        SyncManager.init(new AppDb(this));
        SyncUtils.RequestSync(this, null, true);

    }

    public static Context getAppContext() {
        return sContext;
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Any tracker name other than APP_TRACKER yields null, and each call asks GoogleAnalytics
        // for a new Tracker.
        Tracker tracker = null;
        if (trackerId == TrackerName.APP_TRACKER) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_PROPERTY_ID);
        }
        return tracker;
    }

    /**
     * Raises counter 1 up to its limit of 1. At the limit, a call resets it to 0 once counter 2
     * has started, so a second call here undoes the first.
     */
    public static synchronized void incrementCounter1() {
        if (mCounter1 >= COUNTER_1_MAX) {
            if(mCounter2 > 0) {
                mCounter1 = 0;
            }
        } else {
            ++mCounter1;
        }
    }

    /**
     * Example: one incrementCounter1 call sets counter 1 to 1, six calls here raise counter 2 to
     * 6, and the seventh call opens the dialog and resets both counters to 0. If the activity is
     * null or finishing, both counters are still reset but no dialog appears.
     */
    public static synchronized void incrementCounter2(final Activity activity) {
        if (mCounter1 >= COUNTER_1_MAX && mCounter2 >= COUNTER_2_MAX) {
            if (activity != null && !activity.isFinishing()) {
                MaterialDialogBuilder dialogBuilder = new MaterialDialogBuilder(activity);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle("The one and only ERD");
                dialogBuilder.setContent("Your friends say you are a 1337 h4x0r and those mad baksmali skills have finally paid off.");

                dialogBuilder.setPostiveButton("Enter code", new MaterialDialogBuilder.OnMaterialDialogItemClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        if (!activity.isFinishing()) {
                            Intent egg = new Intent(activity, ChallengeDetailActivity.class);
                            // ChallengeDetailActivity.onCreate reads these extras in its branch
                            // for intents that are neither view nor NFC.
                            egg.putExtra(ChallengeDetailActivity.KEY_CHALLENGE_ITEM_ID, 93L);
                            egg.putExtra(ChallengeDetailActivity.KEY_CHALLENGE_ENTRY_CODE, ERD_CODE);
                            egg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(egg);
                        }
                    }
                });
                dialogBuilder.setNegativeButton("Not now", new MaterialDialogBuilder.OnMaterialDialogItemClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

                dialogBuilder.create().show();
            }
            mCounter1 = 0;
            mCounter2 = 0;
        }  else {
            ++mCounter2;
        }
    }

}
