/*
 * A custom event to track: a fixed token plus optional attributes, which stay null until
 * setAttributes is called.
 */
package io.emma.android.model;

import java.util.Map;

public class EMMAEventRequest {

  private final String token;
  private Map<String, Object> attributes;

  public EMMAEventRequest(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }

  public void setAttributes(Map<String, Object> attributes) {
    this.attributes = attributes;
  }
}
