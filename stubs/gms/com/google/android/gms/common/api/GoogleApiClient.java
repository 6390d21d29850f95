/*
 * Stand-in for Google Play services' GoogleApiClient, not the real library. It also holds, statically,
 * what the service would hold: the signed-in person, the leaderboard scores and the achievements.
 * Only a test's or the start command's call to signIn signs a person in.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    /* The signed-in person and account, null while nobody is signed in. */
    public static Person sPerson;
    public static String sAccountName;
    /* Raw scores by leaderboard id. */
    public static final Map<String, Long> sScores = new HashMap<String, Long>();
    public static final List<Achievement> sAchievements = new ArrayList<Achievement>();

    /**
     * Signs a person in, as the account picker would. The next connect reports onConnected.
     */
    public static void signIn(String givenName, String familyName, String url, String imageUrl,
                              String coverPhotoUrl, String accountName) {
        sPerson = new Person(givenName, familyName, url, imageUrl, coverPhotoUrl);
        sAccountName = accountName;
    }

    /**
     * Adds an achievement of the game, locked.
     */
    public static void addAchievement(String id, String name, String description, String unlockedImageUrl) {
        sAchievements.add(new Achievement(id, name, description, unlockedImageUrl));
    }

    /**
     * Signs out and forgets every score and achievement.
     */
    public static void reset() {
        sPerson = null;
        sAccountName = null;
        sScores.clear();
        sAchievements.clear();
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks, mFailedListener);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;

    /* Runs on the main thread after connect, as the service's answer. */
    private final Runnable mConnectResult = new Runnable() {
        @Override
        public void run() {
            mConnecting = false;
            if (sPerson != null) {
                mConnected = true;
                mCallbacks.onConnected(null);
            } else {
                // The resolution is the account picker; the person is signed in by signIn.
                Intent picker = AccountManager.newChooseAccountIntent(null, null,
                        new String[] {"com.google"}, null, null, null, null);
                mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        PendingIntent.getActivity(mContext, 0, picker, PendingIntent.FLAG_IMMUTABLE)));
            }
        }
    };

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        if (!mConnecting && !mConnected) {
            mConnecting = true;
            mHandler.post(mConnectResult);
        }
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnectResult);
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
