/*
 * Synced challenge model that also appears in the activity stream, dated by its last update time.
 */
package com.lorlavan.models;

import com.lorlavan.R;

import java.util.Date;

public class Challenge extends SyncableModel implements ActivityStreamItem {
  public String title;

  public String description;

  public String entryMethod;

  public boolean completed;

  public int pointValue;

  public String code;

  @Override
  public Date activityDate() {
    return updated;
  }

  @Override
  public String activityDescription() {
    // Wording depends only on completed, e.g. a completed challenge titled Quiz reads "Completed
    // Quiz", an open one "Started Quiz".
    return this.completed?"Completed " + title:"Started " + title;
  }

  @Override
  public int activityDrawableResource() {
    return R.drawable.ic_profile_challenge;
  }
}
