package io.emma.android.appbehavior;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.emma.android.activities.EMMADeepLinkActivity;
import io.emma.android.activities.EMMAWebViewActivity;
import io.emma.android.controllers.EMMAConfig;
import io.emma.android.controllers.EMMAController;
import io.emma.android.utils.EMMALog;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity lifecycle listener. Used to send Session Start events and User Events.
 *
 */
public class EMMAActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

  /**
   * Time between checks for app going to the background.
   */
  private static final int CHECK_DELAY = 100;
  private EMMAController emmaController;
  /**
   * Simple check we do to ensure we are coming from a paused app.
   */
  private boolean mPaused;
  /**
   * Simple check we do to ensure we are already in the foreground.
   */
  private boolean mIsForeground;
  /**
   * Pending background check.
   */
  private Runnable check;
  /**
   * Handler used to perform action on the main thread.
   */
  private Handler handler;

	/**
	 * Constructor for the class.
	 * Creates the handler instance that will be used to post the check runnable.
	 */
	public EMMAActivityLifecycleCallbacks(EMMAController emmaController) {
		handler = new Handler(Looper.getMainLooper());
		this.emmaController = emmaController;
		// Starting as foreground means the first onResumed does not restart the session time,
		// which is already initialised below.
		mIsForeground = true;
		mPaused = true;

    //First session is being opened
    emmaController.getSessionController().initSessionTime();
	}

	/**
	 * Activity creation callback. This is where we start tracking User Events.
	 *
	 * @param activity
	 */
	private void onCreated(Activity activity) {
		emmaController.setCurrentActivity(activity);
		// Creating EMMADeepLinkActivity never triggers a start-session event.
		if (!activity.getClass().equals(EMMADeepLinkActivity.class)) {
      emmaController.getEventController().sendStartSessionEventIfNeeded();
		}
	}

	/**
	 * Activity paused callback, uses a delayed runnable to avoid strange behaviors due to Activity Lifecycle Callbacks order discrepancies.
	 */
	private void onPaused() {
		// Background detection is debounced. Each pause replaces the pending check, and the
		// session ends only if no resume clears mPaused within CHECK_DELAY (100 ms). Switching
		// between activities pauses one and resumes the next inside that window, so the session
		// does not end.
		mPaused = true;
		// cancel old task
		if(check != null){
			handler.removeCallbacks(check);
		}
		check = new Runnable(){
			@Override public void run(){
        // mIsForeground is cleared here, so endSessionTime and flush run once per background
        // period.
        if (mIsForeground && mPaused) {
          mIsForeground = false;
          try {
            emmaController.getSessionController().endSessionTime();
            emmaController.getOperationQueue().flush();
          } catch (Exception e) {
            EMMALog.e("Error sending session time");
          }
				}
			}
		};
		handler.postDelayed(check, CHECK_DELAY);
	}

	/**
	 * Activity resumed callback.
	 *
	 * @param activity
	 */
	private void onResumed(Activity activity) {
		// save state
		mPaused = false;
		// Session time restarts only after the delayed check has marked the app as in the
		// background.
		boolean wasBackground = ! mIsForeground;
		mIsForeground = true;

		if (wasBackground){
			emmaController.getSessionController().initSessionTime();
		}

		emmaController.setCurrentActivity(activity);
	}

	/**
	 * Activity started callback.
	 *
	 * @param activity
	 */
	private void onStarted(Activity activity) {
		// track visit
		emmaController.getCampaignController().cleanRules();
		if(this.trackActivityView(activity)){
			String activityClass = activity.getClass().getSimpleName();
			// Falls back to the class simple name when the activity has no title.
			String activityTitle = activity.getTitle() != null ? activity.getTitle().toString() : activityClass;
			Map<String, Object> screenNameAttributes = new HashMap<>();
			screenNameAttributes.put("e_event_type", "e_screen_event");
			screenNameAttributes.put("e_screen_name", activityTitle);
			emmaController.getEventController().trackEvent("emma_auto_event", screenNameAttributes, true);
		}

		// Activities in the system list are never made current here.
		if (!emmaController.getSystemActivities().contains(activity.getClass())){
			emmaController.setCurrentActivity(activity);
		}
	}

  private boolean trackActivityView(Activity activity) {
    if (activity == null) {
      return true;
    } else {
      // Screens of EMMAWebViewActivity are never tracked as screen events.
      return EMMAConfig.getInstance(activity).trackScreenEvents() && !activity.getClass().equals(EMMAWebViewActivity.class);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    this.onCreated(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    this.onStarted(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    this.onResumed(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    this.onPaused();
  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }
}
