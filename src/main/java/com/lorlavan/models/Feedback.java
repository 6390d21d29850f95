/*
 * Synced rating and comment given for one session, linked through sessionId.
 */
package com.lorlavan.models;

import com.mellalix.lime.annotations.OneToOne;

public class Feedback extends SyncableModel {
  public long sessionId;

  public int rating;

  public String comment;

  @OneToOne(child = Session.class, childKey = "id", parentKey = "sessionId")
  public Session session;
}
