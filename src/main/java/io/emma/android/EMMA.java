/*
 * Entry point for the SDK. startSession stores the web service URL in EMMAConfig and builds an
 * EMMAController; trackEvent and requestCampaign then forward to that controller's event and
 * campaign controllers.
 */
package io.emma.android;

import android.app.Application;

import io.emma.android.controllers.EMMAConfig;
import io.emma.android.controllers.EMMAController;
import io.emma.android.interfaces.EMMAInAppMessageInterface;
import io.emma.android.model.EMMACampaign;
import io.emma.android.model.EMMAEventRequest;

import java.util.HashSet;
import java.util.Set;

public class EMMA {

  private static final EMMA instance = new EMMA();

  private final Set<EMMAInAppMessageInterface> inAppListeners = new HashSet<>();
  /**
   * Null until startSession runs, so trackEvent and requestCampaign need a started session; each
   * startSession replaces it with a fresh controller.
   */
  private EMMAController emmaController;

  public static EMMA getInstance() {
    return instance;
  }

  public void startSession(Application application, String webServiceUrl) {
    EMMAConfig.getInstance(application).setWebServiceUrl(webServiceUrl);
    emmaController = new EMMAController(application);
  }

  /**
   * Returned live rather than as a copy, so callers add and clear listeners on this set directly.
   */
  public Set<EMMAInAppMessageInterface> getInAppListeners() {
    return inAppListeners;
  }

  public void trackEvent(EMMAEventRequest request) {
    emmaController.getEventController()
                  .trackEvent(request.getToken(), request.getAttributes(), false);
  }

  public void requestCampaign(EMMACampaign.Type type) {
    emmaController.getCampaignController().requestCampaign(type);
  }
}
