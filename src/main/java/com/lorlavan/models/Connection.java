/*
 * Synced connection between the profile selfId and a friend profile, shown in the activity stream
 * as a link to that friend.
 */
package com.lorlavan.models;

import com.lorlavan.R;
import com.mellalix.lime.annotations.OneToOne;

import java.util.Date;

public class Connection extends SyncableModel implements ActivityStreamItem {

  public long selfId;

  public long friendId;

  @OneToOne(child = Profile.class, childKey = "id", parentKey = "friendId")
  public Profile friend;

  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    if(!(o instanceof Connection)) return false;

    Connection that = (Connection)o;

    // Equality uses only the synced id, so two connections with different selfId or friendId but
    // the same id are equal; hashCode is built from the same id.
    return this.id == that.id;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id, which equals compares, into an int, e.g. id 0x100000002 gives 2 ^ 1 = 3.
    return (int)(id ^ (id >>> 32));
  }

  @Override
  public Date activityDate() {
    return updated;
  }

  @Override
  public String activityDescription() {
    // Needs the friend relation loaded; the text is first and last name joined by one space.
    return "Connected with " + friend.firstName + " " + friend.lastName;
  }

  @Override
  public int activityDrawableResource() {
    return R.drawable.ic_profile_connection;
  }
}
