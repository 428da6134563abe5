// Stand-in for an obfuscated support-library class that no registry serves: sets a view's elevation.
package b.g.l;

import android.view.View;

public class s {

  public static void N(View view, float elevation) {
    view.setElevation(elevation);
  }
}
