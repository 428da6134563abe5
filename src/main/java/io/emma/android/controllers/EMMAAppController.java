package io.emma.android.controllers;

import android.os.Build;
import android.view.WindowManager;

/**
 * Controller class used to perform operations regarding application status.
 *  It is internal:
 * (do NOT use it externally).
 */
public class EMMAAppController extends EMMABaseController {

  /**
   * Constructor.
   *
   * @param emmaController EMMAController
   */
  public EMMAAppController(EMMAController emmaController) {
    super(emmaController);
  }

  /**
   * Checks if the app has a status bar.
   *
   * @return boolean
   */
  public boolean appHaveStatusBar() {
    // API 19 and 20 also return false, because the true branch requires API 21 or later.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return false;
    }
    // Needs a current activity. If it is null, this call throws.
    int windowFlags = getEMMAController().getCurrentActivity()
                                         .getWindow()
                                         .getAttributes().flags;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        && (windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Gets the height of the status bar.
   *
   * @return int
   */
  public int getStatusBarHeight() {
    int result = 0;
    int resourceId = getEMMAController().getCurrentActivity().getResources()
                                        .getIdentifier("status_bar_height", "dimen", "android");
    // getIdentifier returns 0 when the resource is missing, so the height is then 0.
    if (resourceId > 0) {
      result = getEMMAController().getCurrentActivity().getResources()
                                  .getDimensionPixelSize(resourceId);
    }
    return result;
  }

}
