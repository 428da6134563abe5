/*
 * An AdBall campaign: the campaign fields plus an image URL and a cap on showings, counted per
 * campaign id in the emma_adball preferences.
 */
package io.emma.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class EMMAAdBallCampaign extends EMMACampaign {

  private final String imageURL;
  private final int times;

  public EMMAAdBallCampaign(JSONObject json) {
    super(json);
    imageURL = json.optString("image");
    times = json.optInt("times", Integer.MAX_VALUE);
  }

  public String getImageURL() {
    return imageURL;
  }

  // False once shown its times; with count, this showing is counted.
  public boolean checkTimes(Context context, boolean count) {
    SharedPreferences preferences = context.getSharedPreferences("emma_adball", 0);
    String key = "shown_" + getCampaignID();
    int shown = preferences.getInt(key, 0);
    // Example with times 2: the first call sees 0 and stores 1, and the second sees 1 and stores
    // 2, both giving true; the third sees 2, stores nothing and gives false.
    if (count && shown < times) {
      preferences.edit().putInt(key, shown + 1).apply();
    }
    return shown < times;
  }
}
