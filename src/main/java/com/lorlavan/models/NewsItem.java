/*
 * Synced news article with title, body, image URL and permanent link.
 */
package com.lorlavan.models;

public class NewsItem extends SyncableModel {
  public String body;

  public String imageUrl;

  public String title;

  public String permaLink;
}
