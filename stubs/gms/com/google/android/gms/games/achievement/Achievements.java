/*
 * Stand-in for Google Play services' Achievements, not the real library: loads and unlocks the
 * achievements in GoogleApiClient.sAchievements.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;

/**
 * Unlocks and loads the achievements held in GoogleApiClient.sAchievements; this stub ignores the
 * client and forceReload, and always reports an OK status.
 */
public final class Achievements {

    public static final class LoadAchievementsResult {
        private final AchievementBuffer mBuffer;

        LoadAchievementsResult(AchievementBuffer buffer) {
            mBuffer = buffer;
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public AchievementBuffer getAchievements() {
            return mBuffer;
        }

        public void release() {
            mBuffer.close();
        }
    }

    /**
     * Marks the achievement unlocked now; one that is unlocked already stays as it is.
     */
    public void unlock(GoogleApiClient client, String id) {
        for (Achievement achievement : GoogleApiClient.sAchievements) {
            if (achievement.getAchievementId().equals(id) && achievement.mState != Achievement.STATE_UNLOCKED) {
                achievement.mState = Achievement.STATE_UNLOCKED;
                achievement.mLastUpdatedTimestamp = System.currentTimeMillis();
            }
        }
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(
                new AchievementBuffer(new ArrayList<Achievement>(GoogleApiClient.sAchievements))));
    }
}
