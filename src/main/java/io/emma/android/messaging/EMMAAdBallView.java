/*
 * A 60 dp square image view laid over the activity's decor view, placed below the status bar when
 * the app controller reports one. Tapping it opens its campaign in the web view activity. The
 * image is fetched on a new thread and set back on the UI thread, and close removes the view from
 * its parent.
 */
package io.emma.android.messaging;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.emma.android.activities.EMMAWebViewActivity;
import io.emma.android.controllers.EMMAAppController;
import io.emma.android.controllers.EMMAController;
import io.emma.android.model.EMMAAdBallCampaign;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

import java.io.InputStream;
import java.net.URL;

public class EMMAAdBallView extends ImageView {

  private final EMMAController emmaController;
  private final Activity activity;
  private final EMMAAdBallCampaign campaign;

  public EMMAAdBallView(EMMAController emmaController, Activity activity,
      EMMAAdBallCampaign campaign) {
    super(activity);
    this.emmaController = emmaController;
    this.activity = activity;
    this.campaign = campaign;
  }

  public void show() {
    int size = EMMAUtils.convertDpToPx(activity, 60);
    // FrameLayout.LayoutParams fit because the decor view is a FrameLayout; at density 2.0 the
    // size is 120 px.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
    EMMAAppController appController = emmaController.getAppController();
    if (appController.appHaveStatusBar()) {
      params.topMargin = appController.getStatusBarHeight();
    }
    setOnClickListener(view ->
        activity.startActivity(EMMAWebViewActivity.makeIntent(activity, campaign, true)));
    ((ViewGroup) activity.getWindow().getDecorView()).addView(this, params);
    // Network reads are not allowed on the main thread, so the download runs on its own thread,
    // and the bitmap goes back through runOnUiThread.
    new Thread(() -> {
      try (InputStream in = new URL(campaign.getImageURL()).openStream()) {
        Bitmap image = BitmapFactory.decodeStream(in);
        activity.runOnUiThread(() -> setImageBitmap(image));
      } catch (Exception exception) {
        EMMALog.e("AdBall image not loaded: " + exception);
      }
    }).start();
  }

  public void close() {
    ((ViewGroup) getParent()).removeView(this);
  }
}
