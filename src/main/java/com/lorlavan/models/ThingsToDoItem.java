/*
 * Synced suggestion of a local activity with title, location, description, event link and image.
 */
package com.lorlavan.models;

public class ThingsToDoItem extends SyncableModel {
  
  public String subTitle;

  public String title;

  public String location;

  public String description;

  public String eventUrl;

  public String imageUrl;

  @Override
  public String toString() {
    // Formats as id:title location imageUrl, e.g. "3:Museum Downtown null" when no image is set.
    return this.id + ":" + this.title + " " + this.location + " " + this.imageUrl;
  }
}
