/*
 * Synced time slot that maps a numeric day to a weekday name.
 */
package com.lorlavan.models;

import java.util.List;

public class Slot extends SyncableModel {
  public int day;
  
  public enum Day {
    Thursday,
    Friday,
    Saturday
  }
  
  public Day dayValue = Day.Thursday;
  
  public double hour;
  
  public int durationMinutes;
  
  public List<Session> sessions;
  
  public Schedule schedule;
  
  /**
   * Days 0, 1 and 2 map to Thursday, Friday and Saturday and overwrite dayValue; any other day
   * keeps the previous dayValue, e.g. day 5 on a new slot gives Thursday.
   */
  public String getDayName() {
    switch(day) {
      case 0:
        dayValue = Day.Thursday;
        break;
      case 1:
        dayValue = Day.Friday;
        break;
      case 2:
        dayValue = Day.Saturday;
    }
    
    switch (dayValue) {
      case Thursday:
        return "Thursday";
      case Friday:
        return "Friday";
      case Saturday:
        return "Saturday";
    }
    
    return "";
  }
}
