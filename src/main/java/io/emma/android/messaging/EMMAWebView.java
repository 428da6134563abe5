/*
 * A WebView used for campaigns. It reports single taps to an Interaction without taking touches
 * away from the page, accepts only an EMMAWebViewClient, and loads a URL with JavaScript turned on
 * or off.
 */
package io.emma.android.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import io.emma.android.net.EMMAWebViewClient;

public class EMMAWebView extends WebView {

  public interface Interaction {
    void onClick();
  }

  public EMMAWebView(Context context, AttributeSet attributes) {
    super(context, attributes);
  }

  public void setInteractionClick(Interaction interaction) {
    GestureDetector detector = new GestureDetector(getContext(),
        new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onSingleTapUp(MotionEvent event) {
            interaction.onClick();
            return false;
          }
        });
    setOnTouchListener((view, event) -> {
      detector.onTouchEvent(event);
      // Returning false leaves the touch to the WebView itself, so scrolling and links keep
      // working while the detector only watches.
      return false;
    });
  }

  public void setEMMAWebViewClient(EMMAWebViewClient client) {
    setWebViewClient(client);
  }

  public void update(String url, boolean javascript) {
    // Set before loadUrl so that this load already uses it.
    getSettings().setJavaScriptEnabled(javascript);
    loadUrl(url);
  }
}
