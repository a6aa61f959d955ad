// Stand-in for the reporting service, which can't be reached here: it writes each event, with its
// name and data, to the log.
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Hashtable;

public class bfgReporting {
    private static final String TAG = "bfgReporting";
    private static final bfgReporting sInstance = new bfgReporting();

    public static bfgReporting sharedInstance() {
        return sInstance;
    }

    public void logGenericError(String eventName, Hashtable<String, Object> eventData) {
        bfgLog.d(TAG, "error " + eventName + " " + eventData);
    }

    public void logTracking(bfgMktTrackingEventParams eventParams) {
        bfgLog.d(TAG, "tracking " + eventParams);
    }
}
