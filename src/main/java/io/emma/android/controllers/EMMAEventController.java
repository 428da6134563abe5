/*
 * Turns events into operations on the shared queue: a start-session operation at most once per
 * controller, and events that carry a token, attributes and an internal flag.
 */
package io.emma.android.controllers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EMMAEventController extends EMMABaseController {

  /**
   * Held per controller, so the new controller built by each startSession sends its own start.
   */
  private boolean sessionStartSent;

  EMMAEventController(EMMAController emmaController) {
    super(emmaController);
  }

  public void sendStartSessionEventIfNeeded() {
    if (!sessionStartSent) {
      sessionStartSent = true;
      getEMMAController().getOperationQueue().add("start_session", Collections.emptyMap());
    }
  }

  public void trackEvent(String token, Map<String, Object> attributes, boolean internal) {
    Map<String, Object> event = new HashMap<>();
    event.put("token", token);
    event.put("attributes", attributes);
    event.put("internal", internal);
    getEMMAController().getOperationQueue().add("event", event);
  }
}
