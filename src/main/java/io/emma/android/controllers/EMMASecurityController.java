/*
 * Process-wide whitelist of URL prefixes; an empty list lets every URL through.
 */
package io.emma.android.controllers;

import java.util.Collections;
import java.util.List;

public class EMMASecurityController {

  private static final EMMASecurityController instance = new EMMASecurityController();

  private List<String> whitelist = Collections.emptyList();

  public static EMMASecurityController getInstance() {
    return instance;
  }

  public void setWhitelist(List<String> whitelist) {
    this.whitelist = whitelist;
  }

  public boolean urlInWhitelist(String url) {
    for (String prefix : whitelist) {
      if (url.startsWith(prefix)) {
        return true;
      }
    }
    return whitelist.isEmpty();
  }
}
