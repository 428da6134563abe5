package io.emma.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import io.emma.android.R;
import io.emma.android.messaging.EMMAWebView;
import io.emma.android.model.EMMACampaign;
import io.emma.android.net.EMMAWebViewClient;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

/**
 * This Activity is used to show the WebView Layouts.
 * It is a internal Activity:
 * (do NOT use it externally).
 */
public class EMMAWebViewActivity extends CommunicationActivity {

  /**
   * Communication id reported with every click and impression sent from this activity.
   */
  private final static int COMMUNICATION_ID = 2;

	private EMMACampaign campaign;
  private boolean canClose;
  private EMMAWebViewClient client;

  /**
   * WebView.setDataDirectorySuffix exists only from API 28. Any exception is logged and swallowed
   * so that this step can never stop the activity from opening.
   */
  private void addWebViewDataDirectory() {
    // When running outside the main app process, give the WebView its own data directory.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        String processName = EMMAUtils.getProcessName(this);
        if (!getApplicationContext().getPackageName().equals(processName)) {
          WebView.setDataDirectorySuffix(processName);
        }
      }
    } catch (Exception exception) {
      EMMALog.e("Error adding multiprocess webview data directory");
    }
  }

  /**
   * Factory method used to obtain the intent for the EMMAWebViewActivity
   * @param context
   * @param campaign to show
   * @param canClose if it can be closed when it is shown
   * @return Intent object to start the EMMAWebViewActivity
   */
  public static Intent makeIntent (Context context, EMMACampaign campaign, boolean canClose){
    Intent intent = new Intent(context, EMMAWebViewActivity.class);
		intent.putExtra("campaign", campaign);
		intent.putExtra("can_close", canClose);
    return intent;
  }

	/**
	 * Only start views report an impression, a click handler and shown listeners. The impression
	 * is sent once each time the activity is created.
	 */
	private void treatStartView(EMMAWebView emmaWebView, EMMACampaign campaign){
		//in this case we treat the events
    emmaWebView.setInteractionClick(new EMMAWebView.Interaction() {
			@Override
			public void onClick() {
        sendClick(COMMUNICATION_ID, String.valueOf(campaign.getCampaignID()));
			}
		});

    sendImpression(COMMUNICATION_ID, String.valueOf(campaign.getCampaignID()));

    invokeShownListeners(campaign);
	}

	public void closeWebView(){
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	@Override
	public void onBackPressed(){
		// When canClose is false, back presses are ignored completely. Close listeners fire only
		// for STARTVIEW campaigns.
		if(!canClose){
      //prevent close back actions
      return;
    }
		if(campaign.getType() == EMMACampaign.Type.STARTVIEW){
      invokeCloseListener(campaign);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    // Must run before setContentView inflates the WebView, because the data directory suffix can
    // only be set before the first WebView in the process is created.
    addWebViewDataDirectory();
    setContentView(R.layout.emma_activity_webview);
		EMMAWebView emmaWebView = findViewById(R.id.emma_main_webview);

		String url;

		// Needs the "campaign" extra set by makeIntent. Without it, the later getType() call
		// throws.
		campaign = (EMMACampaign)getIntent().getExtras().get("campaign");
		// The activity is closable when the flag is absent.
		canClose = getIntent().getBooleanExtra("can_close", true);

    // get web view client
    client = (EMMAWebViewClient)
        getIntent().getSerializableExtra("webViewClient");

		// setup view
		if(campaign.getType() == EMMACampaign.Type.STARTVIEW){
			this.treatStartView(emmaWebView, campaign);
			url = campaign.getCampaignUrl();
			EMMALog.d("Showing startView with url:" + campaign.getCampaignUrl() + " and id " + campaign.getCampaignID());
		} else {
			url = campaign.getCampaignUrl();
			EMMALog.d("Showing webView with url:"+url);
		}

    // set web view client
    emmaWebView.setEMMAWebViewClient(new WebViewClient(this));
    ImageButton closeButton = findViewById(R.id.close_button);

		// add close button (if needed)
    closeButton.setElevation(EMMAUtils.convertDpToPx(this, 3));
    // INVISIBLE hides the button but keeps its layout space.
    closeButton.setVisibility(canClose ? View.VISIBLE : View.INVISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        if (campaign.getType() == EMMACampaign.Type.STARTVIEW) {
          invokeCloseListener(campaign);
        }
        closeWebView();
			}
		});
		emmaWebView.update(url, true);
	}


  private class WebViewClient extends EMMAWebViewClient {

    WebViewClient(Context messagingEnabledContext) {
      super(messagingEnabledContext);
    }

    @Override
    public void onDeepLinkOpened() {
      // The "webViewClient" extra is never set by makeIntent, so client can be null here. The
      // activity closes whether or not a client is forwarded to.
      closeWebView();
      if (client != null) {
        client.onDeepLinkOpened();
      }
    }
  }
}
