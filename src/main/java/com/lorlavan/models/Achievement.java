/*
 * Synced model holding an achievement's display title and description text.
 */
package com.lorlavan.models;

public class Achievement extends SyncableModel {
  public String title;

  public String description;
}
