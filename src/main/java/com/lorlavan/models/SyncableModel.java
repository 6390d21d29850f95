/*
 * Base for synced entities: a primary-key id, a deleted flag and the last update time.
 */
package com.lorlavan.models;

import com.mellalix.lime.DataEntity;
import com.mellalix.lime.annotations.PrimaryKey;

import java.util.Date;

public class SyncableModel extends DataEntity {

  @PrimaryKey
  public long id;

  public boolean deleted;
  
  public Date updated;
}
