/*
 * Synced sponsor record with name, description and logo URL.
 */
package com.lorlavan.models;

public class Sponsor extends SyncableModel {
  public String name;
  
  public String description;
  
  public String logoUrl;
}
