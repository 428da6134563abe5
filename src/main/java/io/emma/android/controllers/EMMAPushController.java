/*
 * Records a push as seen by setting seen_<id> to true in the emma_push preferences; id 5 gives
 * seen_5.
 */
package io.emma.android.controllers;

import android.content.Context;

public class EMMAPushController {

  public static void markPushAsSeen(Context context, int id) {
    context.getSharedPreferences("emma_push", 0).edit()
           .putBoolean("seen_" + id, true).apply();
  }
}
