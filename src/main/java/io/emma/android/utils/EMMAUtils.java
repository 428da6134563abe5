/*
 * Small helpers: checking that an activity is still alive, the process name, dp-to-px conversion,
 * and a blocking HTTP request that returns the answer body as UTF-8 text.
 */
package io.emma.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class EMMAUtils {

  public static boolean isValidActivityAtRuntime(Activity activity) {
    return activity != null && !activity.isFinishing() && !activity.isDestroyed();
  }

  public static String getProcessName(Context context) {
    return Application.getProcessName();
  }

  public static int convertDpToPx(Context context, int dp) {
    // Rounded to the nearest pixel: 60 dp at density 2.0 gives 120, and at 1.5 gives 90.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  // Posts the body when there is one, else gets the URL; an HTTP error throws.
  public static String request(String url, String body) throws IOException {
    URLConnection connection = new URL(url).openConnection();
    if (body != null) {
      // Turning on output makes an HTTP connection send a POST instead of a GET.
      connection.setDoOutput(true);
      connection.getOutputStream().write(body.getBytes("UTF-8"));
    }
    try (InputStream in = connection.getInputStream()) {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }
}
