// Stand-in for the interstitial ad service, which can't be had here: it shows a placement as a
// plain dialog with the placement's name, an Open and a Close button.
package com.telvator.bfglib.bfgInterstitials;

import android.app.Activity;
import android.app.AlertDialog;

import com.telvator.bfglib.bfgManager;

public class bfgInterstitialManager {
    private static final String CHANNEL_SOURCE_ID = "interstitial";

    public interface PlacementListener {
        void onShown(String name, String channelSourceId);

        void onClicked(String name, String channelSourceId);

        void onDismissed(String name, String channelDismissedId);

        void onError(String name, Exception e);
    }

    /**
     * Shows the placement over bfgManager's parent activity: onShown when shown, onClicked on
     * Open, onDismissed on Close, onError when there is no activity.
     */
    public static void showPlacement(final String name, final PlacementListener listener) {
        Activity activity = bfgManager.sharedInstance() == null ? null : bfgManager.sharedInstance().getSafeParentViewController();
        if (activity == null) {
            listener.onError(name, new IllegalStateException("No activity to show placement " + name));
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(name)
                .setPositiveButton("Open", (dialog, which) -> listener.onClicked(name, CHANNEL_SOURCE_ID))
                .setNegativeButton("Close", (dialog, which) -> listener.onDismissed(name, CHANNEL_SOURCE_ID))
                .show();
        listener.onShown(name, CHANNEL_SOURCE_ID);
    }
}
