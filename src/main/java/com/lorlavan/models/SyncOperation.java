/*
 * Stored record of one queued change to a model: its class name, object data as a string, the verb
 * and a status.
 */
package com.lorlavan.models;

import com.mellalix.lime.DataEntity;
import com.mellalix.lime.annotations.GeneratedValue;
import com.mellalix.lime.annotations.PrimaryKey;

public class SyncOperation extends DataEntity {
  public static final int STATUS_NEW  = 0;
  public static final int STATUS_COMPLETE  = 1;
  public static final int STATUS_ERROR = -1;

  public static final int VERB_UPDATE = 1;
  public static final int VERB_DELETE = 2;
  public static final int VERB_INSERT = 3;
  
  /**
   * Unlike SyncableModel ids, this id is marked as generated on insert.
   */
  @GeneratedValue
  @PrimaryKey
  public long id;

  public long created;
  public int status;
  public String className;
  public String objectData;
  public int verb;
}
