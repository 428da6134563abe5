/*
 * Keeps http and https links inside the web view and hands any other scheme to the system as an
 * ACTION_VIEW intent, then tells the subclass through onDeepLinkOpened.
 */
package io.emma.android.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class EMMAWebViewClient extends WebViewClient {

  private final Context context;

  public EMMAWebViewClient(Context context) {
    this.context = context;
  }

  public abstract void onDeepLinkOpened();

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url.startsWith("http://") || url.startsWith("https://")) {
      return false;
    }
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    onDeepLinkOpened();
    // True tells the WebView not to load the link itself.
    return true;
  }
}
