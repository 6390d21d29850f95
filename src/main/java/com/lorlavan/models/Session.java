/*
 * Synced conference session, with speaker and slot relations resolved through speakerId and
 * slotId; tags and location are plain strings.
 */
package com.lorlavan.models;

import com.mellalix.lime.annotations.OneToOne;

public class Session extends SyncableModel {

  public String title;

  public String description;

  public long speakerId;
  
  public int slotId;
  
  @OneToOne(child = Speaker.class, childKey = "id", parentKey = "speakerId")
  public Speaker speaker;
  
  @OneToOne(child = Slot.class, childKey = "id", parentKey = "slotId")
  public Slot slot;
  
  public String tags;

  public String location;
}
