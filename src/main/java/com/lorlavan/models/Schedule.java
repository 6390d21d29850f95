/*
 * Synced entry linking a session to a profile's schedule.
 */
package com.lorlavan.models;

import android.content.Context;

import com.mellalix.lime.annotations.OneToOne;

public class Schedule extends SyncableModel {
  public long sessionId;

  public long profileId;

  @OneToOne(child = Session.class, childKey = "id", parentKey = "sessionId")
  public Session session;

  public Schedule() {
  }

  public Schedule(Context context, long session) {
    this.sessionId = session;
    // Takes formStackId from the current profile, not its id, and requires current() to return a
    // profile.
    this.profileId = Profile.current(context).formStackId;
  }
}
