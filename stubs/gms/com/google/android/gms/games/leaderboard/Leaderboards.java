/*
 * Stand-in for Google Play services' Leaderboards, not the real library: scores are kept per
 * leaderboard id in GoogleApiClient.sScores.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public final class Leaderboards {

    public static final class LoadPlayerScoreResult {
        private final LeaderboardScore mScore;

        LoadPlayerScoreResult(LeaderboardScore score) {
            mScore = score;
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        /**
         * Null while the player has no score on the leaderboard.
         */
        public LeaderboardScore getScore() {
            return mScore;
        }
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        GoogleApiClient.sScores.put(leaderboardId, score);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        Long score = GoogleApiClient.sScores.get(leaderboardId);
        return new PendingResult<LoadPlayerScoreResult>(
                new LoadPlayerScoreResult(score == null ? null : new LeaderboardScore(score)));
    }
}
