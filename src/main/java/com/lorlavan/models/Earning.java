/*
 * Synced record of a profile unlocking an achievement, listed in the activity stream.
 */
package com.lorlavan.models;

import com.lorlavan.R;

import java.util.Date;

public class Earning extends SyncableModel implements ActivityStreamItem {
  public long profileId;

  public long AchievementId;

  public Achievement achievement;

  @Override
  public Date activityDate() {
    return updated;
  }

  @Override
  public String activityDescription() {
    // The achievement field has no relation annotation, so it must be set before this is called.
    return "Unlocked " + achievement.title;
  }

  @Override
  public int activityDrawableResource() {
    return R.drawable.ic_profile_achievement;
  }
}
