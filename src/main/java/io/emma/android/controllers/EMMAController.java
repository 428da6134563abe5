/*
 * Owns the shared state of a session: the application context, the operation queue and one
 * instance of each sub-controller. Each sub-controller is built with this object, so they reach
 * one another through its getters. It also holds the activity in the foreground, which
 * showCampaign uses to open web-view campaigns; AdBall campaigns go to the AdBall controller
 * instead.
 */
package io.emma.android.controllers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import io.emma.android.activities.EMMADeepLinkActivity;
import io.emma.android.activities.EMMAInternalPushActivity;
import io.emma.android.activities.EMMAWebViewActivity;
import io.emma.android.appbehavior.EMMAActivityLifecycleCallbacks;
import io.emma.android.model.EMMAAdBallCampaign;
import io.emma.android.model.EMMACampaign;
import io.emma.android.net.EMMAOperationQueue;

import java.util.Arrays;
import java.util.List;

public class EMMAController {

  private final Context applicationContext;
  private final EMMAOperationQueue operationQueue;
  private final EMMASessionController sessionController;
  private final EMMAEventController eventController;
  private final EMMACampaignController campaignController;
  private final EMMAAdBallController adBallController;
  private final EMMAAppController appController;
  /**
   * Null until setCurrentActivity is called; showCampaign needs it for any campaign that is not an
   * AdBall.
   */
  private Activity currentActivity;

  public EMMAController(Application application) {
    applicationContext = application.getApplicationContext();
    operationQueue = new EMMAOperationQueue(applicationContext);
    sessionController = new EMMASessionController(this);
    eventController = new EMMAEventController(this);
    campaignController = new EMMACampaignController(this);
    adBallController = new EMMAAdBallController(this);
    appController = new EMMAAppController(this);
    // Registered last, once every field is set, because the callbacks reach the controllers
    // through this object.
    application.registerActivityLifecycleCallbacks(new EMMAActivityLifecycleCallbacks(this));
  }

  public Context getApplicationContext() {
    return applicationContext;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity currentActivity) {
    this.currentActivity = currentActivity;
  }

  public EMMAOperationQueue getOperationQueue() {
    return operationQueue;
  }

  public EMMASessionController getSessionController() {
    return sessionController;
  }

  public EMMAEventController getEventController() {
    return eventController;
  }

  public EMMACampaignController getCampaignController() {
    return campaignController;
  }

  public EMMAAdBallController getAdBallController() {
    return adBallController;
  }

  public EMMAAppController getAppController() {
    return appController;
  }

  /**
   * The activities the SDK starts itself; Arrays.asList gives a fixed-size list.
   */
  public List<Class<?>> getSystemActivities() {
    return Arrays.asList(EMMAInternalPushActivity.class, EMMADeepLinkActivity.class);
  }

  public void showCampaign(EMMACampaign campaign) {
    // An ADBALL campaign must be an EMMAAdBallCampaign instance for this cast to work; other
    // campaigns open the web view activity over the current activity, with closing allowed.
    if (campaign.getType() == EMMACampaign.Type.ADBALL) {
      adBallController.show((EMMAAdBallCampaign) campaign);
    } else {
      currentActivity.startActivity(EMMAWebViewActivity.makeIntent(currentActivity, campaign, true));
    }
  }
}
