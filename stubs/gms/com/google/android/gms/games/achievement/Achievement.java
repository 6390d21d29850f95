/* Stand-in for Google Play services' Achievement, not the real library: one achievement of the game and its state. */
package com.google.android.gms.games.achievement;

/**
 * Holds one achievement's data and state; in the library Achievement is an interface, but this
 * stub is a final class built by a constructor.
 */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mId;
    private final String mName;
    private final String mDescription;
    private final String mUnlockedImageUrl;
    int mState = STATE_REVEALED;
    long mLastUpdatedTimestamp;

    public Achievement(String id, String name, String description, String unlockedImageUrl) {
        mId = id;
        mName = name;
        mDescription = description;
        mUnlockedImageUrl = unlockedImageUrl;
    }

    public String getAchievementId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUnlockedImageUrl() {
        return mUnlockedImageUrl;
    }

    public int getState() {
        return mState;
    }

    public long getLastUpdatedTimestamp() {
        return mLastUpdatedTimestamp;
    }
}
