/*
 * Callbacks heard through EMMA's listener set when an in-app campaign is shown, hidden or closed.
 */
package io.emma.android.interfaces;

import io.emma.android.model.EMMACampaign;

public interface EMMAInAppMessageInterface {

  void onShown(EMMACampaign campaign);

  void onHide(EMMACampaign campaign);

  void onClose(EMMACampaign campaign);
}
