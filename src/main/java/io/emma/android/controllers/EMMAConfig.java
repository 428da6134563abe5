/*
 * Process-wide settings: the web service URL that campaign and operation requests are built from,
 * and whether screen events are tracked, which is on by default.
 */
package io.emma.android.controllers;

import android.content.Context;

public class EMMAConfig {

  private static final EMMAConfig instance = new EMMAConfig();

  private String webServiceUrl;
  private boolean trackScreenEvents = true;

  /**
   * Gives the same instance whatever context is passed.
   */
  public static EMMAConfig getInstance(Context context) {
    return instance;
  }

  public String getWebServiceUrl() {
    return webServiceUrl;
  }

  public void setWebServiceUrl(String webServiceUrl) {
    this.webServiceUrl = webServiceUrl;
  }

  public boolean trackScreenEvents() {
    return trackScreenEvents;
  }

  public void setTrackScreenEvents(boolean trackScreenEvents) {
    this.trackScreenEvents = trackScreenEvents;
  }
}
