package com.telvator.bfglib.deeplinking;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgAssert;
import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Utility class that can be used to cache deep links for later processing when the client
 * is ready to handle them. Deep links received while no listener is registered are ignored.
 */
public class bfgDeepLinkTracker {
    private static final String TAG = "bfgDeepLinkTracker";
    private static bfgDeepLinkTracker sInstance;
    private static bfgDeepLinkListener sDeepLinkListener;

    /**
     * One tracker exists per process, and its resume observer is registered only once, in this
     * constructor.
     */
    private bfgDeepLinkTracker() {
        // notification_on_resume is looked up by name when the resume notification is posted
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_on_resume", "bfg_app_resume", null);
    }

    public static synchronized bfgDeepLinkTracker getInstance() {
        if (sInstance == null) {
            sInstance = new bfgDeepLinkTracker();
        }
        return sInstance;
    }

    /**
     * Registers to receive notifications of deep links.
     *
     * @param listener the listener to be called when a deep link is received
     */
    public void setDeepLinkListener(bfgDeepLinkListener listener) {
        // The listener is static and shared. Each call replaces the previous one, and null stops
        // delivery.
        sDeepLinkListener = listener;
    }

    private void cacheDeepLink(bfgDeepLinkHolder deepLinkHolder) {
        // There is a single cache slot, so a newer pending link overwrites an older one.
        bfgSettings.set("bfg_deep_link", deepLinkHolder.serialize());
        bfgSettings.write();
    }

    private bfgDeepLinkHolder getCachedDeepLink() {
        bfgDeepLinkHolder deepLinkHolder = null;
        try {
            String serialized = bfgSettings.getString("bfg_deep_link", null);
            deepLinkHolder = bfgDeepLinkHolder.deserialize(serialized);
            // deserialize() answers null, rather than throwing, for a value it cannot read
            if (serialized != null && deepLinkHolder == null) {
                throw new IllegalArgumentException(serialized);
            }
        } catch (Exception e) {
            bfgLog.debug(TAG, "Bad cached deep link removed: " + bfgSettings.get("bfg_deep_link"));
            bfgSettings.set("bfg_deep_link", null);
        }

        // The slot is cleared as soon as a holder is read, so a cached link is handed back at most
        // once.
        if (deepLinkHolder != null) {
            bfgSettings.set("bfg_deep_link", null);
        }
        return deepLinkHolder;
    }

    public void notification_on_resume(NSNotification notification) {
        try {
            bfgDeepLinkHolder holder = getCachedDeepLink();

            if (holder != null) {
                bfgLog.debug(TAG, "Processing cached deep link: " + holder);
                // The holder goes back through the full check. If activities are still not resumed
                // it is cached again, and if no listener is set it is dropped.
                handleDeepLinkReceived(holder);
            }
        } catch (Exception e) {
            bfgLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * This function is used internally to specify when a deep link is received.
     *
     * @param deepLinkHolder the deep link
     */
    public void handleDeepLinkReceived(bfgDeepLinkHolder deepLinkHolder) {
        if (bfgAssert.nullParameter(deepLinkHolder)) {
            return;
        }
        String deepLink = deepLinkHolder.getDeepLink();
        String errorMessage = deepLinkHolder.getErrorMessage();

        // The listener is checked before the resume state, so links that arrive with no listener
        // are dropped rather than cached.
        if (sDeepLinkListener == null) {
            bfgLog.w(TAG, "A deep link was received when no deep link listener was registered. Deep link will be ignored.");
            return;
        }

        // Links that arrive while activities are not resumed are stored and delivered on the next
        // bfg_app_resume notification.
        if (!bfgManager.activitiesStateResumed()) {
            bfgLog.debug(TAG, "Caching deep link for processing on next Resume");
            cacheDeepLink(deepLinkHolder);
            return;
        }

        try {
            sDeepLinkListener.onDeepLinkReceived(deepLink, deepLinkHolder.getConversionData(), errorMessage);
        } catch (Exception e) {
            bfgLog.e(TAG, "handleDeepLinkReceived: Listener threw an exception", e);
        }
    }
}
