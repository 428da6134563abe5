/*
 * A campaign parsed from the web service's JSON; it is Serializable so it can travel as an intent
 * extra.
 */
package io.emma.android.model;

import org.json.JSONObject;

import java.io.Serializable;

/** As the web service sends it: {"id": 7, "type": "STARTVIEW", "url": "https://..."}. */
public class EMMACampaign implements Serializable {

  public enum Type { STARTVIEW, ADBALL }

  private final int campaignID;
  private final Type type;
  private final String campaignUrl;

  public EMMACampaign(JSONObject json) {
    campaignID = json.optInt("id");
    // A missing or unknown type makes valueOf throw IllegalArgumentException; a missing id gives
    // 0.
    type = Type.valueOf(json.optString("type"));
    campaignUrl = json.optString("url");
  }

  public int getCampaignID() {
    return campaignID;
  }

  public Type getType() {
    return type;
  }

  public String getCampaignUrl() {
    return campaignUrl;
  }
}
