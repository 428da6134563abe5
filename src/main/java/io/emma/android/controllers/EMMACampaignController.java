/*
 * Fetches a campaign of one type from the web service and parses the JSON answer on a background
 * thread, then hands it to the main thread. There, AdBall campaigns go to the AdBall controller
 * and all others are shown through EMMAController. The rules value captured when a request is made
 * is compared on the main thread, so answers made stale by cleanRules are dropped.
 */
package io.emma.android.controllers;

import android.os.Handler;
import android.os.Looper;

import io.emma.android.model.EMMAAdBallCampaign;
import io.emma.android.model.EMMACampaign;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EMMACampaignController extends EMMABaseController {

  /**
   * One thread runs the requests in the order they are made, so their answers are posted to the
   * main thread in that order too.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  // Screen changes so far: answers to requests made before the last one are dropped.
  private int rules;

  EMMACampaignController(EMMAController emmaController) {
    super(emmaController);
  }

  public void requestCampaign(EMMACampaign.Type type) {
    int requestRules = rules;
    String url = EMMAConfig.getInstance(getEMMAController().getApplicationContext())
                           .getWebServiceUrl() + "/campaign?type=" + type;
    executor.execute(() -> {
      try {
        String answer = EMMAUtils.request(url, null);
        if (!answer.isEmpty()) {
          JSONObject json = new JSONObject(answer);
          new Handler(Looper.getMainLooper()).post(() -> {
            // Example: a request is made while rules is 3, and a screen change bumps it to 4
            // before the answer arrives; 3 != 4, so the answer is dropped.
            if (requestRules != rules) {
              return;
            }
            if (type == EMMACampaign.Type.ADBALL) {
              getEMMAController().getAdBallController()
                                 .treatAdBallResponse(new EMMAAdBallCampaign(json));
            } else {
              getEMMAController().showCampaign(new EMMACampaign(json));
            }
          });
        }
      } catch (Exception exception) {
        EMMALog.e("Campaign request failed: " + exception);
      }
    });
  }

  public void cleanRules() {
    rules++;
  }
}
