/*
 * Wraps one GoogleApiClient, carrying the Plus and Games APIs, as a process-wide singleton that is
 * created once with createInstance and fetched afterwards with getInstance. Sign-in moves through
 * three progress states. A failed connection stores its resolution, and signIn or an accepted
 * activity result launches it from a weakly held Activity. onConnected then tells every registered
 * SignInCallbacks, including an internal one that caches the Person. The leaderboard and
 * achievement helpers all use the same client. Achievement loading waits up to 60 seconds for its
 * result, so the callback variant runs it on an AsyncTask and hands the list back on the UI
 * thread.
 */
package com.lorlavan.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lorlavan.R;
import com.lorlavan.core.util.Logger;
import com.lorlavan.models.PlayGamesAchievement;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PlusSignInUtil
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "google-plus-sign-in";
    /**
     * Request code tying a resolution result back to this class; it is passed both to
     * startIntentSenderForResult and to the Play services error dialog, so handleOnActivityResult
     * recognises either.
     */
    private static final int RC_SIGN_IN = 669779;
    private static final String LEADERBOARD_ID = "CgkIhOKF8d0dEAIQBQ";
    private SignInCallbacks callbacks;

    /**
     * Set by createInstance and cleared by destroy, so createInstance after destroy builds a new
     * instance with its own client.
     */
    private static PlusSignInUtil sInstance = null;

    /**
     * Held weakly so that keeping the Activity for a later resolution does not keep a finished
     * screen alive; both the reference and its target are null-checked before use.
     */
    private WeakReference<Activity> mActivity;

    public interface SignInCallbacks {
        void onSignedIn(Person person, String accountName);
        void onSignOut();
    }

    public interface AchievementsLoadedCallBack {
        void achievementsLoaded(List<PlayGamesAchievement> achievements);
    }

    /* Client for accessing Google APIs */
    private GoogleApiClient mGoogleApiClient;
    /**
     * An Application context, so the long-lived client is not tied to any one screen.
     */
    private Application mContext;

    /**
     * Error code of the most recent failed connection; createErrorDialog uses it to choose between
     * the Play services dialog and the generic message.
     */
    private int mSignInError;
    /**
     * Resolution of the most recent failed connection; when it is null, resolveSignInError shows
     * an error dialog instead of launching anything.
     */
    private PendingIntent mSignInIntent;
    /**
     * Holds one of the STATE_ constants, which decide whether onConnectionFailed ignores, stores
     * or launches a resolution.
     */
    private int mSignInProgress;


    /**
     * Field initializers run before this body, so mSignInCallbacks already exists when the
     * internal callback is added, and getPerson then follows every sign-in and sign-out.
     */
    private PlusSignInUtil(Application context) {
        mContext = context;
        buildGoogleApiClient();
        // add callback to set the Person object
        mSignInCallbacks.add(new SignInCallbacks() {
            @Override
            public void onSignedIn(Person person, String accountName) {
                mPerson = person;
            }

            @Override
            public void onSignOut() {
                mPerson = null;
            }
        });
    }

    /**
     * Throws if an instance already exists; a second call without destroy is an error, not a
     * lookup.
     */
    public static PlusSignInUtil createInstance(Application context) {
        if (sInstance != null) {
            throw new IllegalStateException(
                    "A PlusSignInUtil has been created already, call getInstance() instead.");
        }
        sInstance = new PlusSignInUtil(context);

        return sInstance;
    }

    public static PlusSignInUtil getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(
                    "A PlusSignInUtil instance must be created first.");
        }
        return sInstance;
    }

    /**
     * After this, getInstance throws until createInstance is called again.
     */
    public void destroy() {
        sInstance = null;
    }


    /* Sign-in progress states */

    private static final int STATE_DEFAULT = 0;
    /**
     * STATE_DEFAULT stores failures without acting on them. STATE_SIGN_IN means the person asked
     * to sign in, so the next failure launches its resolution.
     */
    private static final int STATE_SIGN_IN = 1;
    /**
     * Resolution UI is showing; onConnectionFailed returns early so that a second failure does not
     * launch it again.
     */
    private static final int STATE_IN_PROGRESS = 2;

    private Person mPerson = null;
    /**
     * A set, so registering the same callback twice still notifies it once, in no set order;
     * callbacks must not add or remove entries while being notified, because the notifying loops
     * iterate this set directly.
     */
    private Set<SignInCallbacks> mSignInCallbacks = new HashSet<SignInCallbacks>();


    public void addSignInCallback(SignInCallbacks callbacks) {
        mSignInCallbacks.add(callbacks);
    }

    public void removeSignInCallback(SignInCallbacks callbacks) {
        mSignInCallbacks.remove(callbacks);
    }

    public Person getPerson() {
        return mPerson;
    }

    public void connect() {
        // Only connect when GoogleApiClient is not transitioning
        // between connected and not connected.
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Stores the Activity for resolveSignInError. If no connection has failed with a resolution
     * yet, the person sees the error dialog for mSignInError instead.
     */
    public void signIn(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);

        resolveSignInError();
    }

    /**
     * Clearing the default account and then reconnecting forces an account choice on the next
     * connect; the resulting failure arrives in the default state, so it is only stored. Callbacks
     * are told only when the client was connected.
     */
    public void signOut() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();

            for (SignInCallbacks callback : mSignInCallbacks) {
                if (callback != null) {
                    callback.onSignOut();
                }
            }
        }
    }

    /**
     * Returns true only for RC_SIGN_IN, so the caller knows the result was consumed. For example,
     * RESULT_CANCELED sets STATE_DEFAULT before connecting, so a further failure is stored but not
     * launched.
     */
    public boolean handleOnActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case RC_SIGN_IN:
                if (responseCode == Activity.RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SIGN_IN;
                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                }

                if (!mGoogleApiClient.isConnecting()) {
                    // If sign in is valid we should connect the Google Api Client
                    // if it is not already in the conneting state.
                    mGoogleApiClient.connect();
                }
                return true;
        }
        return false;
    }

    public boolean isConnectingOrConnected() {
        return mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected();
    }

    public String getAccountName() {
        return Plus.AccountApi.getAccountName(mGoogleApiClient);
    }

    /**
     * Read-modify-write of the player's score. A stored 120 plus points 30 submits 150, and when
     * the load returns no score the submission is just points.
     */
    public void addPointsToLeaderboard(final long points) {

        this.getLeaderboardScore(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                long finalScore = 0;

                if(loadPlayerScoreResult.getScore() != null) {
                    finalScore = loadPlayerScoreResult.getScore().getRawScore();
                }

                finalScore += points;

                Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, finalScore);
            }
        });
    }

    public void setLeaderboardScore(long points) {
        Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, points);
    }

    /**
     * The callback runs later, once the load completes; the result may carry a non-OK status or no
     * score.
     */
    public void getLeaderboardScore(ResultCallback<Leaderboards.LoadPlayerScoreResult> callback) {
        // time span 2, leaderboard collection 0
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, LEADERBOARD_ID,
                2,
                0).setResultCallback(callback);
    }

    /**
     * Checks all three conditions in order, so getScore is read only on a non-null result with OK
     * status; use it before trusting a result from getLeaderboardScore.
     */
    public static boolean isScoreResultValid(Leaderboards.LoadPlayerScoreResult scoreResult) {
        return scoreResult != null && scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK
                && scoreResult.getScore() != null;
    }

    public void unlockAchievement(String achievement) {
        Games.Achievements.unlock(mGoogleApiClient, achievement);
    }

    public void getUnlockedAchievements(AchievementsLoadedCallBack callBack) {
        this.loadAchievements(callBack, Achievement.STATE_UNLOCKED);
    }

    public void getAllAchievements(AchievementsLoadedCallBack callBack) {
        // -1 is the ACHIEVEMENT_ALL sentinel, which turns the state filter off.
        this.loadAchievements(callBack, -1);
    }

    /**
     * Blocks the calling thread for up to 60 seconds while the achievements load.
     */
    public List<PlayGamesAchievement> getAllAchievementsBlocking() {
        return getGamesAchievements(-1);
    }

    public List<PlayGamesAchievement> getUnlockedAchievementsBlocking() {
        return getGamesAchievements(Achievement.STATE_UNLOCKED);
    }

    /**
     * Not a real achievement state; getGamesAchievements treats it as "keep every achievement".
     */
    private static final int ACHIEVEMENT_ALL = -1;

    /**
     * doInBackground runs the blocking load off the UI thread, and onPostExecute delivers the list
     * on the UI thread, so the callback may touch views.
     */
    private void loadAchievements(final AchievementsLoadedCallBack callback, final int state) {
        new AsyncTask<Object, Object, List<PlayGamesAchievement>>() {
            @Override
            protected List<PlayGamesAchievement> doInBackground(Object... objects) {
                return getGamesAchievements(state);
            }

            @Override
            protected void onPostExecute(List<PlayGamesAchievement> playGamesAchievements) {
                super.onPostExecute(playGamesAchievements);

                callback.achievementsLoaded(playGamesAchievements);
            }
        }.execute();
    }

    /**
     * Loads with a forced reload, and a non-OK status yields an empty list. Otherwise only
     * matching achievements are copied; for example, passing STATE_UNLOCKED keeps only unlocked
     * ones.
     */
    private List<PlayGamesAchievement> getGamesAchievements(int state) {
        List<PlayGamesAchievement> results = new ArrayList<PlayGamesAchievement>();
        PendingResult<Achievements.LoadAchievementsResult> r =
                Games.Achievements.load(mGoogleApiClient, true);
        // A timeout is reported through the result's status, which leads to the empty-list branch.
        Achievements.LoadAchievementsResult result = r.await(60, TimeUnit.SECONDS);
        int status = result.getStatus().getStatusCode();
        if (status != GamesStatusCodes.STATUS_OK) {
            result.release();
            return results;
        } else {
            AchievementBuffer buf = result.getAchievements();
            int bufSize = buf.getCount();
            for (int i = 0; i < bufSize; i++) {
                Achievement ach = buf.get(i);
                ach.getState();
                if(state == ACHIEVEMENT_ALL
                        || ach.getState() == state) {
                    PlayGamesAchievement temp = new PlayGamesAchievement();
                    temp.id = ach.getAchievementId();
                    temp.name = ach.getName();
                    temp.state = ach.getState();
                    temp.unlockedImageUrl = ach.getUnlockedImageUrl();
                    temp.description = ach.getDescription();
                    // Last-updated time in milliseconds, wrapped as a Date.
                    temp.activityDate = new Date(ach.getLastUpdatedTimestamp());

                    results.add(temp);
                }
            }
            // Every field has already been copied into plain PlayGamesAchievement objects, so the
            // buffer-backed Achievement entries are no longer needed once the buffer is closed and
            // the result released.
            buf.close();
            result.release();
        }

        return results;
    }


    private void buildGoogleApiClient() {
        // One client serves both Plus and Games with all three scopes, and this object receives
        // both its connection and its failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addApi(Games.API, Games.GamesOptions.builder().build())
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
    }

    /**
     * Launches the stored resolution when one exists, otherwise explains the stored error with a
     * dialog; with no live Activity, neither path shows anything.
     */
    private void resolveSignInError() {
        if (mSignInIntent != null) {
            try {
                // Set before launching, so a failure callback arriving while the resolution UI is
                // up is ignored.
                mSignInProgress = STATE_IN_PROGRESS;

                if (mActivity != null) {
                    Activity activity = mActivity.get();
                    if (activity != null) {
                        activity.startIntentSenderForResult(mSignInIntent.getIntentSender(),
                                RC_SIGN_IN, null, 0, 0, 0);
                    }
                }
            } catch (IntentSender.SendIntentException e) {
                Logger.i(TAG, "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                // Returning to STATE_SIGN_IN before reconnecting means the next failure retries
                // the resolution.
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            if (mActivity != null) {
                Activity activity = mActivity.get();
                // Skips showing a dialog on an Activity that is closing.
                if (activity != null && !activity.isFinishing()) {
                    createErrorDialog(activity).show();
                }
            }
        }
    }

    private Dialog createErrorDialog(Activity activity) {
        // A recoverable error gets the Play services dialog, whose result also comes back under
        // RC_SIGN_IN. Any other error gets a plain message, and cancelling or closing either
        // dialog returns to STATE_DEFAULT.
        if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
            return GooglePlayServicesUtil.getErrorDialog(mSignInError,
                    activity, RC_SIGN_IN, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(
                                DialogInterface dialog) {
                            Logger.e(TAG,
                                    "Google Play services resolution cancelled");
                            mSignInProgress = STATE_DEFAULT;
                        }
                    });
        } else {
            return new AlertDialog.Builder(activity)
                    .setMessage(R.string.play_services_error)
                    .setPositiveButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Logger.e(TAG,
                                            "Google Play services error could not be "
                                                    + "resolved: " + mSignInError);
                                    mSignInProgress = STATE_DEFAULT;
                                }
                            }).create();
        }
    }

    /* GoogleApiClient.ConnectionCallbacks interface methods */
    @Override
    public void onConnected(Bundle bundle) {
        // Notifies every registered callback, including the internal one that caches mPerson, with
        // the current person and account name.
        Logger.i(TAG, "onConnected");
        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);

        for (SignInCallbacks callback : mSignInCallbacks) {
            if (callback != null) {
                callback.onSignedIn(person, accountName);
            }
        }

        // Back to the default state, so a later failure is stored rather than launched
        // automatically.
        mSignInProgress = STATE_DEFAULT;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right after a suspension; callbacks are not told of a sign-out.
        mGoogleApiClient.connect();
    }

    /* GoogleApiClient.OnConnectionFailedListener interface method */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A resolution is already on screen; its outcome comes back through
        // handleOnActivityResult.
        if (mSignInProgress == STATE_IN_PROGRESS) {
            return;
        }

        Logger.i(TAG, "onConnectionFailed");

        // Stored on every handled failure, so a later signIn can launch or explain it.
        mSignInIntent = connectionResult.getResolution();
        mSignInError = connectionResult.getErrorCode();

        // Only a sign-in that the person started is resolved; in the default state the
        // resolution waits for signIn, so a cancelled picker or a sign-out does not relaunch it.
        if (mSignInProgress == STATE_SIGN_IN) {
            resolveSignInError();
        }
    }
}
