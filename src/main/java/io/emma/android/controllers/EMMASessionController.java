/*
 * Measures a foreground stay on the elapsedRealtime clock and queues its length in ms as a
 * session_time operation.
 */
package io.emma.android.controllers;

import android.os.SystemClock;

import java.util.Collections;

public class EMMASessionController extends EMMABaseController {

  private long sessionStart;

  EMMASessionController(EMMAController emmaController) {
    super(emmaController);
  }

  public void initSessionTime() {
    sessionStart = SystemClock.elapsedRealtime();
  }

  public void endSessionTime() {
    // Example: a start at 10000 and an end at 10450 queue ms 450.
    getEMMAController().getOperationQueue().add("session_time",
        Collections.singletonMap("ms", SystemClock.elapsedRealtime() - sessionStart));
  }
}
