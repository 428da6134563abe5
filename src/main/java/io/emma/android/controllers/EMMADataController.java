/*
 * Keeps the id of the latest notification in the emma_data preferences; each save overwrites the
 * one before.
 */
package io.emma.android.controllers;

import android.content.Context;

import io.emma.android.model.internal.EMMANotification;

public class EMMADataController {

  private final Context context;

  public EMMADataController(Context context) {
    this.context = context;
  }

  public void saveNotification(EMMANotification notification) {
    // apply updates memory at once and writes to disk in the background.
    context.getSharedPreferences("emma_data", 0).edit()
           .putInt("notification_id", notification.getId()).apply();
  }
}
