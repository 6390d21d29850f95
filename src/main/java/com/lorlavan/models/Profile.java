/*
 * Synced user profile that also caches the linked profile in a static field, backed by the
 * linked_profile_id preference.
 */
package com.lorlavan.models;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorlavan.AppDb;

public class Profile extends SyncableModel {
    
  
  public String firstName;
  
  public String lastName;
  
  public String email;
  
  public String company;

  public String title;

  public String badgeId;

  public String googlePlus;
  
  public String roles;
  
  public String twitter;
  
  public String photoUrl;
  
  public int formStackId;
  
  public static Profile current;
  
  /**
   * Loads lazily: on first call reads the stored id, defaulting to -1, and queries the profiles
   * table; a null result is not cached, so the next call queries again.
   */
  public static Profile current(Context context) {
    if (current == null) {
      Long id = PreferenceManager.getDefaultSharedPreferences(context).getLong("linked_profile_id", -1);
      AppDb db = new AppDb(context);
      current = db.profiles.query().where("id=?", String.valueOf(id)).getSingleOrNull();
    }
    
    return current; 
  }
  
  /**
   * Updates both the preference and the cache, so later current() calls return this profile
   * without a query; a null profile removes the stored id synchronously.
   */
  public static void setCurrent(Context context, Profile profile) {
    if (profile == null)
      PreferenceManager.getDefaultSharedPreferences(context).edit().remove("linked_profile_id").commit();
    else
      PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("linked_profile_id", profile.id).apply();
    
    current = profile;
  }
}
