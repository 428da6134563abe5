/*
 * Static helpers for in-app message screens that pass campaign lifecycle events to the listeners
 * registered with the EMMA singleton, and that report clicks and impressions as tracked events.
 * The three invoke methods follow one pattern: read the listener set, do nothing if it is null,
 * and skip null entries. The click and impression senders both go through one private builder and
 * differ only in the interaction type they pass.
 */
package io.emma.android.activities;

import android.app.Activity;

import io.emma.android.EMMA;
import io.emma.android.interfaces.EMMAInAppMessageInterface;
import io.emma.android.model.EMMACampaign;
import io.emma.android.model.EMMAEventRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This Activities should be the super Class of the activities used to interact with the user.
 * It gives them a way to treat generic impressions / clicks /dismiss events
 */
public class CommunicationActivity extends Activity {

  /**
   * A null entry in the set is skipped, so the other listeners are still told about the close.
   */
  public static void invokeCloseListener(EMMACampaign campaign) {
    Set<EMMAInAppMessageInterface> inAppMessageListeners = EMMA.getInstance().getInAppListeners();
    if (inAppMessageListeners != null) {
      for (EMMAInAppMessageInterface listener : inAppMessageListeners) {
        if (listener != null) {
          listener.onClose(campaign);
        }
      }
    }
  }

  public static void invokeHideListeners(EMMACampaign campaign) {
    Set<EMMAInAppMessageInterface> inAppMessageListeners = EMMA.getInstance().getInAppListeners();
    if (inAppMessageListeners != null) {
      for (EMMAInAppMessageInterface listener : inAppMessageListeners) {
        if (listener != null) {
          listener.onHide(campaign);
        }
      }
    }
  }

  public static void invokeShownListeners(EMMACampaign campaign) {
    Set<EMMAInAppMessageInterface> inAppMessageListeners = EMMA.getInstance().getInAppListeners();
    if (inAppMessageListeners != null) {
      for (EMMAInAppMessageInterface listener : inAppMessageListeners) {
        if (listener != null) {
          listener.onShown(campaign);
        }
      }
    }
  }

  /**
   * Reports the click as an "e_click" interaction through the shared event builder.
   */
  public static void sendClick(int communicationId, String campaignId) {
    sendInAppAutoEvent("e_click", communicationId, campaignId);
  }

  public static void sendImpression(int communicationId, String campaignId) {
    sendInAppAutoEvent("e_impression", communicationId, campaignId);
  }


  /**
   * Builds one "emma_auto_event" with three string attributes. For a communication id of 2, the
   * attribute holds the text "2", and the campaign id is stored as given.
   */
  private static void sendInAppAutoEvent(String interactionType, int communicationId,
      String campaignID) {
    // A new map is made on each call, so two events never share attributes.
    Map<String, Object> attributes = new HashMap<>();
    attributes.put("e_inapp_type", interactionType);
    attributes.put("e_inapp_communication_id", String.valueOf(communicationId));
    attributes.put("e_inapp_campaign_id", campaignID);

    EMMAEventRequest eventRequest = new EMMAEventRequest("emma_auto_event");
    eventRequest.setAttributes(attributes);
    EMMA.getInstance().trackEvent(eventRequest);
  }

}
