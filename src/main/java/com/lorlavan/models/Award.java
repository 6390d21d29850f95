/*
 * Synced link from a profile to an achievement, with the achievement loaded through the
 * achievementId relation.
 */
package com.lorlavan.models;

import com.mellalix.lime.annotations.OneToOne;

public class Award extends SyncableModel {
  public long profileId;

  public long achievementId;

  @OneToOne(child = Achievement.class, childKey = "id", parentKey = "achievementId")
  public Achievement achievement;
}
