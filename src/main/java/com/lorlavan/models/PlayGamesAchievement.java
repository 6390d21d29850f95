/*
 * Achievement state as reported by Play Games, not a SyncableModel, shown in the activity stream
 * and passed between Android components as a Parcelable. Fields go through writeToParcel and come
 * back through the private Parcel constructor in the same order.
 */
package com.lorlavan.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorlavan.R;

import java.util.Date;

public class PlayGamesAchievement implements ActivityStreamItem, Parcelable {
  public String id;

  public int state;

  public String name;

  public String unlockedImageUrl;

  public Date activityDate;

  public String description;

  // state 0 means the achievement is unlocked
  public boolean isUnlocked() {
    return state == 0;
  }

  @Override
  public Date activityDate() {
    return activityDate;
  }

  @Override
  public String activityDescription() {
    // Any state other than 0 is described as Locked.
    return state == 0?"Unlocked " + name:"Locked " + name;
  }

  @Override
  public int activityDrawableResource() {
    return R.drawable.ic_profile_achievement;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeInt(this.state);
    dest.writeString(this.name);
    dest.writeString(this.unlockedImageUrl);
    // A null date is written as -1 because a long cannot be null; the reader maps -1 back to null,
    // so a date of exactly -1 ms also reads back as null.
    dest.writeLong(this.activityDate != null ? this.activityDate.getTime() : -1);
    dest.writeString(this.description);
  }

  public PlayGamesAchievement() {}

  /**
   * Reads fields in the exact order writeToParcel wrote them; changing one side without the other
   * misaligns every later field.
   */
  private PlayGamesAchievement(Parcel in) {
    this.id = in.readString();
    this.state = in.readInt();
    this.name = in.readString();
    this.unlockedImageUrl = in.readString();
    long tmpActivityDate = in.readLong();
    this.activityDate = tmpActivityDate == -1 ? null : new Date(tmpActivityDate);
    this.description = in.readString();
  }

  /**
   * CREATOR is the static field Android looks up to rebuild instances and arrays from a Parcel.
   */
  public static final Creator<PlayGamesAchievement> CREATOR = new Creator<PlayGamesAchievement>() {
    public PlayGamesAchievement createFromParcel(Parcel source) {
      return new PlayGamesAchievement(source);
    }

    public PlayGamesAchievement[] newArray(int size) {
      return new PlayGamesAchievement[size];
    }
  };
}
