/*
 * Contract for entries shown in an activity stream: a date, a text line and a drawable.
 */
package com.lorlavan.models;

import java.util.Date;

public interface ActivityStreamItem {
  Date activityDate();
  String activityDescription();
  int activityDrawableResource();
}
