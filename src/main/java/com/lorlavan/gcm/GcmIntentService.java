package com.lorlavan.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorlavan.core.util.Constants;
import com.lorlavan.notifications.NotificationFactory;
import com.lorlavan.sync.SyncUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles GCM intents passed on by the wakeful receiver. Intents run one at a time on a worker
 * thread.
 */
public class GcmIntentService extends IntentService {

  /**
   * The "type" extra picks the handler. The payload keys below are read only for the matching
   * type.
   */
  private static final String KEY_GCM_TYPE = "type";
  private static final String KEY_ALERT_TYPE = "general_alert";
  private static final String KEY_ACHIEVEMENT_UNLOCK_TYPE = "achievement_unlock";
  private static final String KEY_LEADERBOARD_SCORE_TYPE = "leaderboard_score";
  private static final String KEY_LEADERBOARD_SCORE_DATA = "value";
  private static final String KEY_SESSION_STARTING_TYPE = "session_starting";
  private static final String KEY_CHALLENGE_COMPLETED_TYPE = "challenge_completed";


  private static final String KEY_ACHIEVEMENT_CODE_DATA = "code";
  private static final String KEY_MESSAGE_DATA = "message";
  private static final String KEY_TITLE_DATA = "title";
  private static final String KEY_SESSION_ID_DATA = "session_id";
  private static final String KEY_CHALLENGE_ID_DATA = "challenge_id";

  public GcmIntentService() {
    super("GcmIntentService");
  }

  /**
   * Every intent requests a sync, whatever its type or extras. The wake lock is released only
   * after all handling, so the work finishes while it is held.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // The getMessageType() intent parameter must be the intent you received
    // in your BroadcastReceiver.
    String messageType = gcm.getMessageType(intent);

    // This will ensure that any messages we receive with GCM will start pushing the data model
    SyncUtils.RequestSync(getApplicationContext(), new Bundle(), true);

    if (!extras.isEmpty()) { // has effect of unparcelling Bundle
    /*
     * Only regular messages are handled; any other message type is ignored.
     */
      if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

          // The constant goes first in equals(), so a missing "type" matches no branch and the
          // message is ignored.
          if (KEY_ALERT_TYPE.equals(extras.getString(KEY_GCM_TYPE))) {
              sendAlert(extras);
          } else if (KEY_ACHIEVEMENT_UNLOCK_TYPE.equals(extras.getString(KEY_GCM_TYPE))) {
              unlockAchievement(extras);
          } else if (KEY_SESSION_STARTING_TYPE.equals(extras.getString(KEY_GCM_TYPE))) {
              sendSessionStarting(extras);
          } else if (KEY_CHALLENGE_COMPLETED_TYPE.equals(extras.getString(KEY_GCM_TYPE))) {
              sendChallengeCompleted(extras);
          } else if (KEY_LEADERBOARD_SCORE_TYPE.equals(extras.getString(KEY_GCM_TYPE))) {
              // Only the latest score is kept, under the key that sign-in reads. commit() writes
              // synchronously, before the wake lock is released.
              PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                              .edit()
                              .putString(Constants.PREFS_KEY_LEADERBOARD_VALUE, extras.getString(KEY_LEADERBOARD_SCORE_DATA))
                              .commit();
          }

      }
    }
    // Release the wake lock provided by the WakefulBroadcastReceiver.
    GcmBroadcastReceiver.completeWakefulIntent(intent);

  }

  /**
   * A missing "code" extra is passed on as null.
   */
  private void unlockAchievement(Bundle extras) {
      NotificationFactory.createAchievementNotification(this, extras.getString(KEY_ACHIEVEMENT_CODE_DATA));
  }

  private void sendAlert(Bundle extras) {
      NotificationFactory.createAlertNotification(this, extras.getString(KEY_TITLE_DATA), extras.getString(KEY_MESSAGE_DATA));
  }

  /**
   * Throws NumberFormatException if "session_id" is missing or is not a decimal long.
   */
  private void sendSessionStarting(Bundle extras) {
      NotificationFactory.createSessionStartNotification(this, Long.parseLong(extras.getString(KEY_SESSION_ID_DATA)));
  }

  /**
   * Throws NumberFormatException if "challenge_id" is missing or is not a decimal long.
   */
  private void sendChallengeCompleted(Bundle extras) {
      NotificationFactory.createChallengeNotification(this, Long.parseLong(extras.getString(KEY_CHALLENGE_ID_DATA)));
  }

}
