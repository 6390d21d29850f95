/* Stand-in for Google Play services' Games, not the real library: Play Games leaderboards and achievements. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Exposes the games API handles; in this stub Leaderboards and Achievements are plain classes
 * whose state lives in GoogleApiClient, not calls to the service.
 */
public final class Games {
    public static final Api<GamesOptions> API = new Api<GamesOptions>();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    public static final class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }
}
