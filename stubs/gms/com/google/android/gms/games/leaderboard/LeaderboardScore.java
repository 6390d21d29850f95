/* Stand-in for Google Play services' LeaderboardScore, not the real library: the player's score on a leaderboard. */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
    private final long mRawScore;

    LeaderboardScore(long rawScore) {
        mRawScore = rawScore;
    }

    public long getRawScore() {
        return mRawScore;
    }
}
