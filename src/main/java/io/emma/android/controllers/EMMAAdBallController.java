package io.emma.android.controllers;

import io.emma.android.messaging.EMMAAdBallView;
import io.emma.android.model.EMMAAdBallCampaign;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

/**
 * This Class looks form running Activities to show the AdBall.
 * It is internal:
 * (do NOT use it externally).
 */
public class EMMAAdBallController extends EMMABaseController {

  /**
   * Constant to place the AdBall at the top of the screen.
   */
  public static final int SCREEN_LOCATION_TOP = 0;

  /**
   * Constant to place the AdBall at the center of the screen.
   */
  public static final int SCREEN_LOCATION_CENTER = 1;

  /**
   * Constant to place the AdBall at the bottom of the screen.
   */
  public static final int SCREEN_LOCATION_BOTTOM = 2;

  /**
   * Constant to place the AdBall at the left of the screen.
   */
  public static final int SCREEN_LOCATION_LEFT = 0;

  /**
   * Constant to place the AdBall at the right of the screen.
   */
  public static final int SCREEN_LOCATION_RIGHT = 1;

  private EMMAAdBallView adBall;

  /**
   * Constructor.
   *
   * @param emmaController EMMAController
   */
  EMMAAdBallController(EMMAController emmaController) {
    super(emmaController);
  }


  /**
   * Closes the AdBall.
   */
  void closeAdBall() {
    // Nulling the field makes repeated calls no-ops.
    if (adBall != null) {
      adBall.close();
      adBall = null;
    }
  }

  /**
   * Method in charge of creating the AdBall using the campaign received and displaying it in
   * the Activity.
   *
   * @param adBallCampaign EMMAAdBallCampaign
   */
  public void show(EMMAAdBallCampaign adBallCampaign) {
    // Any ball already showing is closed first. This keeps at most one on screen, even when the
    // new one cannot be shown.
    closeAdBall();
    // The ball needs a live activity to attach to. A null, finishing or destroyed activity drops
    // the campaign.
    if (!EMMAUtils.isValidActivityAtRuntime(getEMMAController().getCurrentActivity())) {
      EMMALog.d("The adball will not be shown in a null context or in activity finished or destroyed");
      return;
    }

    adBall = new EMMAAdBallView(getEMMAController(),
        getEMMAController().getCurrentActivity(), adBallCampaign);
    adBall.show();
  }

  void treatAdBallResponse(EMMAAdBallCampaign adBallCampaign) {
    // check whitelist urls
    if (!EMMASecurityController.getInstance().urlInWhitelist(adBallCampaign.getCampaignUrl())) {
      EMMALog.d("URL of adBall is not whitelisted: " + adBallCampaign.getCampaignUrl());
      return;
    }

    if (!EMMASecurityController.getInstance().urlInWhitelist(adBallCampaign.getImageURL())) {
      EMMALog.d("URL of adBall image is not whitelisted: " + adBallCampaign.getImageURL());
      return;
    }

    // check times and show campaign
    if (adBallCampaign.checkTimes(getEMMAController().getApplicationContext(), true)) {
      // Shown only when checkTimes accepts the campaign.
      getEMMAController().showCampaign(adBallCampaign);
    }
  }

}
