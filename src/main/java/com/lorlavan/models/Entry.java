package com.lorlavan.models;

import com.lorlavan.R;
import com.mellalix.lime.annotations.OneToOne;

import java.util.Date;

public class Entry extends SyncableModel implements ActivityStreamItem {
  public long profileId;

  public long challengeId;

  @OneToOne(child = Challenge.class, childKey = "id", parentKey = "challengeId")
  public Challenge challenge;

  public String code;

  public boolean correct;

  public Challenge tempChallenge;

  @Override
  public Date activityDate() {
    return updated;
  }

  @Override
  public String activityDescription() {
    // When the challenge relation was not loaded, tempChallenge takes its place and stays in
    // challenge for later calls. With neither, the challenge is not named.
    if (this.challenge == null) {
      this.challenge = this.tempChallenge;
    }

    String title = challenge != null ? challenge.title : "a challenge";
    return this.correct? "Completed " + title:"Started " + title;
  }

  @Override
  public int activityDrawableResource() {
    return R.drawable.ic_profile_challenge;
  }
}
