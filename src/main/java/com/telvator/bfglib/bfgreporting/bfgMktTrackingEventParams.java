/*
 * Holds one market tracking event in mutable public fields. Only id is set by the constructor, and
 * the rest stay null or 0 until a caller fills them in.
 */
package com.telvator.bfglib.bfgreporting;

import java.util.Hashtable;

/**
 * The parameters of one market tracking event.
 */
public class bfgMktTrackingEventParams {
    public String id;
    public String channelSource;
    public int shown;
    public int clicked;
    public String hotspotTransitionId;
    public String eventName;
    public Hashtable<String, Object> eventData;

    public bfgMktTrackingEventParams(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, and unset ones print as null or 0.
        return "id=" + id + " channelSource=" + channelSource + " shown=" + shown + " clicked=" + clicked
                + " hotspotTransitionId=" + hotspotTransitionId + " eventName=" + eventName + " eventData=" + eventData;
    }
}
