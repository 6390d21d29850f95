/*
 * Synced speaker profile with name, biography, organization and image URL.
 */
package com.lorlavan.models;

public class Speaker extends SyncableModel {

  public String firstName;
  
  public String lastName;
  
  public String bio;
  
  public String organization;
  
  public String imageUrl;
}
