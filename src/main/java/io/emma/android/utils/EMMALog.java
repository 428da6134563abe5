/*
 * Logs debug and error messages under one EMMA tag, so logcat can filter them.
 */
package io.emma.android.utils;

import android.util.Log;

public class EMMALog {

  private static final String TAG = "EMMA";

  public static void d(String message) {
    Log.d(TAG, message);
  }

  public static void e(String message) {
    Log.e(TAG, message);
  }
}
