/*
 * Turns cross-sell button events into market tracking events. Each report method fills a
 * bfgMktTrackingEventParams with the button's placement name as its id, the "cross_sell_button"
 * channel, the event name and the shown and clicked flags. It adds the button's current location
 * when one is set, then hands the event to bfgReporting's shared instance.
 */
package com.telvator.bfglib.bfgCrossSellButton;

import com.telvator.bfglib.bfgreporting.bfgMktTrackingEventParams;
import com.telvator.bfglib.bfgreporting.bfgReporting;

import java.util.Hashtable;

/**
 * Sends the cross-sell button's shown, clicked and ad shown events as tracking events through
 * bfgReporting.
 */
public class CsbReporting {
    private static final String CSB_CHANNEL_SOURCE = "cross_sell_button";
    private static final String EVENT_BUTTON_SHOWN = "csb_button_shown";
    private static final String EVENT_BUTTON_CLICKED = "csb_button_clicked";
    private static final String EVENT_AD_SHOWN = "csb_ad_shown";
    private static final String LOCATION_KEY = "location";
    private static final int IS_TRUE = 1;
    private static final int IS_FALSE = 0;

    public void reportButtonShown(CsbButton button) {
        // The shown and ad-shown events set shown to 1 and clicked to 0, and the click event sets
        // the reverse.
        logTracking(button, EVENT_BUTTON_SHOWN, IS_TRUE, IS_FALSE);
    }

    public void reportButtonClicked(CsbButton button) {
        logTracking(button, EVENT_BUTTON_CLICKED, IS_FALSE, IS_TRUE);
    }

    public void reportAdShown(CsbButton button) {
        logTracking(button, EVENT_AD_SHOWN, IS_TRUE, IS_FALSE);
    }

    /**
     * The event's id is the button's placement name; its data holds the game location.
     */
    private void logTracking(CsbButton button, String eventName, int shown, int clicked) {
        bfgMktTrackingEventParams eventParams = new bfgMktTrackingEventParams(button.getPlacementName());
        eventParams.channelSource = CSB_CHANNEL_SOURCE;
        eventParams.shown = shown;
        eventParams.clicked = clicked;
        eventParams.eventName = eventName;
        // The map is always created, so an event without a location carries an empty map rather
        // than null.
        eventParams.eventData = new Hashtable<>();
        // A Hashtable rejects null values, which is why the location is checked before it is put.
        if (button.getCurrentLocation() != null) {
            eventParams.eventData.put(LOCATION_KEY, button.getCurrentLocation());
        }

        bfgReporting.sharedInstance().logTracking(eventParams);
    }
}
