/*
 * Forwards an opened link to the app's launch activity by copying this intent's data URI onto the
 * launch intent, then finishes at once; with no launcher activity it only finishes.
 */
package io.emma.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EMMADeepLinkActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
    if (launchIntent != null) {
      launchIntent.setData(getIntent().getData());
      startActivity(launchIntent);
    }
    finish();
  }
}
