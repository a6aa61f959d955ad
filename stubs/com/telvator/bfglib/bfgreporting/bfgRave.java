// Stand-in for the Rave sign-in service: the user is always signed in anonymously, with an id made
// once per install and kept in bfgSettings.
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgSettings;

import java.util.UUID;

/**
 * Signs in the player.
 */
public class bfgRave {
    private static final String RAVE_ID_SETTING = "rave_id";
    private static bfgRave sInstance;

    /**
     * Receives the signed-in user's id.
     */
    public interface RaveReadyListener {
        void onRaveReady(String raveId);
    }

    public static synchronized bfgRave sharedInstance() {
        if (sInstance == null) {
            sInstance = new bfgRave();
        }
        return sInstance;
    }

    /**
     * The listener gets the signed-in user's id.
     */
    public void listenForRaveReady(RaveReadyListener listener) {
        listener.onRaveReady(currentRaveId());
    }

    private synchronized String currentRaveId() {
        String raveId = bfgSettings.getString(RAVE_ID_SETTING, null);
        if (raveId == null) {
            raveId = UUID.randomUUID().toString().replace("-", "");
            bfgSettings.set(RAVE_ID_SETTING, raveId);
            bfgSettings.write();
        }
        return raveId;
    }
}
