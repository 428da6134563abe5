/*
 * Base for the sub-controllers, handing each the EMMAController that built it so they can reach
 * shared state.
 */
package io.emma.android.controllers;

public class EMMABaseController {

  private final EMMAController emmaController;

  public EMMABaseController(EMMAController emmaController) {
    this.emmaController = emmaController;
  }

  public EMMAController getEMMAController() {
    return emmaController;
  }
}
