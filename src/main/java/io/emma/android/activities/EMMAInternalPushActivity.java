package io.emma.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.emma.android.controllers.EMMADataController;
import io.emma.android.controllers.EMMAPushController;
import io.emma.android.model.internal.EMMANotification;
import io.emma.android.utils.EMMAParcelableUtils;

/**
 * This Activity is used to store the data from the push messages and change the appActivity depending on it.
 * It is a internal Activity:
 * (do NOT use it externally).
 */
public class EMMAInternalPushActivity extends Activity {

  /**
   * Stores the extras data from the push intent.
   *
   * @param context Context
   * @param notification EMMANotification
   */
  private void saveNotificationData(Context context, EMMANotification notification) {
    EMMADataController dataController = new EMMADataController(context);
    dataController.saveNotification(notification);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // finish() runs on every path, so this activity never stays on screen. A missing, empty or
    // unreadable notification payload just closes it without opening anything.
    if (getIntent() != null) {
      byte[] notificationBytes = getIntent().getByteArrayExtra("eMMa_new_notification");
      if (notificationBytes != null && notificationBytes.length > 0) {

        EMMANotification emmaNotification = EMMAParcelableUtils.unMarshall(notificationBytes,
            EMMANotification.CREATOR);

        // The push is marked as seen only after its bytes unmarshall into a notification.
        if (emmaNotification != null) {
          //Push was opened
          EMMAPushController.markPushAsSeen(getApplicationContext(), emmaNotification.getId());
          //Now starting the corresponding activity
          Intent openActivityIntent = new Intent(this, emmaNotification.getActivityToExecute());
          openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // The notification is saved before the target activity is started, so the data is
          // already stored when it launches.
          saveNotificationData(getApplicationContext(), emmaNotification);
          startActivity(openActivityIntent);
        }
      }
    }
    finish();
  }
}
