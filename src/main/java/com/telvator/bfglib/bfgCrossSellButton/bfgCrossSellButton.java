package com.telvator.bfglib.bfgCrossSellButton;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgConnectivity;
import com.telvator.bfglib.bfgInterstitials.bfgInterstitialManager;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

/**
 * bfgCrossSellButton class
 *
 * Provides the current Cross Sell button to display and reports
 * when it is shown, removed and clicked.
 *
 */

public enum bfgCrossSellButton {
    /**
     * Single instance. All static API methods work on INSTANCE's state.
     */
    INSTANCE;



    private static final String TAG = bfgCrossSellButton.class.getSimpleName();
    /**
     * The empty string stands for "no button" in getCsbButtonInfo's result.
     */
    private static final String NO_CSB_BUTTON_AVAILABLE = "";

    private CsbReporting mCsbReporting = new CsbReporting();
    private CsbButton mCurrentButton = null;
    /**
     * The button whose placement was opened by a click. It is cleared when the placement is
     * clicked, dismissed or fails.
     */
    private CsbButton mPlacementButton;
    private bfgInterstitialManager.PlacementListener placementEventListener = new bfgInterstitialManager.PlacementListener() {
        @Override
        public void onShown(String name, String channelSourceId) {
            bfgLog.debug(TAG, String.format("Placement '%s' shown with channelSourceId='%s'", name, channelSourceId));
            // Reports against the button captured at click time, because mCurrentButton is already
            // null by then.
            mCsbReporting.reportAdShown(mPlacementButton);
        }

        @Override
        public void onClicked(String name, String channelSourceId) {
            bfgLog.debug(TAG, String.format("Placement '%s' clicked with channelSourceId='%s'", name, channelSourceId));
            mPlacementButton = null;
        }

        @Override
        public void onDismissed(String name, String channelDismissedId) {
            bfgLog.debug(TAG, String.format("Dismissed placement '%s'", name));
            mPlacementButton = null;
        }

        @Override
        public void onError(String name, Exception e) {
            bfgLog.debug(TAG, String.format("Exception while processing placement (%s): %s", name, e.getMessage()));
            mPlacementButton = null;
        }
    };
    private CsbList mCsbList;

    /**
     * The observer is registered by the method name "onPlaySession", so renaming that method
     * breaks delivery of "bfg_new_play_session".
     */
    bfgCrossSellButton() {
        mCsbList = new CsbList();
        mCsbList.initialize();

        NSNotificationCenter.defaultCenter().addObserver(this, "onPlaySession", "bfg_new_play_session", null);
    }

    /**
     * Empty on purpose. Calling any member of INSTANCE is enough to run the enum constructor.
     */
    public void initialize() { }

    /* Begin Public API */

    /**
     * getCsbButtonInfo()
     *
     * Call this to retrieve information about the current button the game wants to display
     *
     * @return A JSON object with the following fields:
     *         String  imageSourceUri   Location of a locally cached instance of the button image to use as the button graphic
     *         String  animationType    One of: (none, pulse, wiggle, bounce, shake)
     *         Number  animationFrequency Period over which the animation will be executed
     *         a string containing a JSON payload based on the data provided
     *         empty string if there are no acceptable results
     */
    public static String getCsbButtonInfo() {
        // Returns "" when offline or when no button has both a cached placement and a cached
        // image.
        bfgLog.d(TAG, "getCsbButtonInfo() called");

        String payload = "";

        if (testModeEnabled()) {
            payload = csbLocalDebugPayload();
            bfgLog.d(TAG, String.format("CSB Test Mode Enabled. Call to getCsbButtonInfo was made and returning sample button information: %s", payload));
            return payload;
        }

        if (!bfgConnectivity.networkIsAvailable()) {
            return payload;
        }

        // See if there is an existing obsolete button that should not be shown. If so, grab a new one.
        // Also, if the current button is not in the whitelist, grab a new one.
        if (INSTANCE.mCurrentButton == null || INSTANCE.mCurrentButton.isObsolete || !INSTANCE.mCurrentButton.isInWhiteList) {
            if (INSTANCE.mCurrentButton != null) {
                // The outgoing button's obsolete flag is cleared before it is replaced.
                INSTANCE.mCurrentButton.isObsolete = false;
            }
            INSTANCE.mCurrentButton = INSTANCE.mCsbList.getNextPlacementButton();
        }

        // If there is a button obtained to work with, see if it has an image available. If not, throw it out.
        if (INSTANCE.mCurrentButton != null
               && ! INSTANCE.imageIsInCache(INSTANCE.mCurrentButton)) {
            // Only one replacement is tried per call. The check below decides whether it is
            // usable.
            INSTANCE.mCurrentButton = INSTANCE.mCsbList.getNextPlacementButton();
        }

        // No button meets all of the requirements to be displayed. Return empty string.
        if (INSTANCE.mCurrentButton == null
                || !INSTANCE.mCurrentButton.hasCachedPlacement
                || !INSTANCE.imageIsInCache(INSTANCE.mCurrentButton)) {
            bfgLog.d(TAG, "getCsbButtonInfo() returned: \"\"");
        }
        else {
            bfgLog.d(TAG, "getCsbButtonInfo() returned: " + INSTANCE.mCurrentButton.toJson());
            return INSTANCE.mCurrentButton.toJson();
        }

        return payload;
    }

    public static void csbButtonShownWithGameLocation(@NonNull String gameLocationId) {
        bfgLog.d(TAG, "csbButtonShownWithGameLocation() called with: gameLocation = [" + gameLocationId + "]");

        if (testModeEnabled()) {
            // In test mode the parameter is reused as the log message.
            gameLocationId = String.format("CSB Test Mode Enabled. Call to csbButtonShownWithGameLocation with gameLocation = %s was made.", gameLocationId);
            bfgLog.d(TAG, gameLocationId);
            return;
        }

        // An empty location is reported as "unknown".
        if (TextUtils.isEmpty(gameLocationId)) {
            gameLocationId = "unknown";
        }

        CsbButton currentButton = INSTANCE.mCurrentButton;
        if (currentButton == null) {
            // Game should not call the reporting if it isn't displaying a button
            bfgLog.w(TAG, "Attempt to report showing a button when no button is currently selected");
            return;
        }

        // Reports only when setCurrentLocation returns true. The button is marked displayed either
        // way.
        if (currentButton.setCurrentLocation(gameLocationId)) {
            INSTANCE.mCsbReporting.reportButtonShown(currentButton);
        }

        currentButton.currentlyDisplayed = true;
    }

    /**
     * Only clears the displayed flag. Nothing is reported.
     */
    public static void csbButtonRemoved() {
        bfgLog.d(TAG, "csbButtonRemoved() called");

        if (testModeEnabled()) {
            bfgLog.d(TAG, "CSB Test Mode Enabled. Call to csbButtonRemoved was made.");
            return;
        }

        CsbButton currentButton = INSTANCE.mCurrentButton;
        if (currentButton != null) {
            // Game should not call the reporting if it isn't displaying a button
            if (!currentButton.currentlyDisplayed) {
                bfgLog.d(TAG, String.format("Attempt to remove a button is not currently displayed (%s). Probable game bug", currentButton.getPlacementName()));
                return;
            }

            // No specific location is tracked here
            currentButton.currentlyDisplayed = false;

        }
        else {
            bfgLog.debug(TAG, "No current button set when one was reported as removed");
        }
    }

    public static void csbButtonClicked() {
        bfgLog.d(TAG, "csbButtonClicked() called");

        if (testModeEnabled()) {
            bfgLog.d(TAG, "CSB Test Mode Enabled. Call to csbButtonClicked was made.");
            return;
        }

        CsbButton currentButton = INSTANCE.mCurrentButton;
        if (currentButton == null) {
            bfgLog.debug(TAG, "No current button when one was reported as clicked");
            return;
        }

        // Game should not call the reporting if it isn't displaying a button
        if (currentButton == null || currentButton.wasClicked) {
            bfgLog.debug(TAG, String.format("Button clicked multiple times: %s", currentButton.getPlacementName()));
            return;
        }

        // Only show currently displayed buttons
        if (!currentButton.currentlyDisplayed) {
            bfgLog.w(TAG, String.format("Reported a clicked event for a button (%s) that is not currently displayed. Probable game bug.", currentButton.getPlacementName()));
            return;
        }

        INSTANCE.mCsbReporting.reportButtonClicked(currentButton);

        // Stored before showPlacement so the placement callbacks can report against this button.
        INSTANCE.mPlacementButton = currentButton;
        // Now it's live, show the ad
        bfgInterstitialManager.showPlacement(INSTANCE.mPlacementButton.getPlacementName(),
                INSTANCE.placementEventListener);

        // Cleared so the next getCsbButtonInfo selects a new button.
        INSTANCE.mCurrentButton = null;
    }

    /* End Public API */

    private static boolean testModeEnabled() {
        // Change this to true if testing in off-server mode
        return false;
    }

    /* Begin Private Helpers */

    private static String csbLocalDebugPayload() {
        // Needs a bfgManager with a parent view controller. Returns fixed sample JSON pointing at
        // SampleButton.png in the cache directory.
        bfgLog.debug(TAG, "CSB Debug mode enabled, returning placeholder data for testing.");

        String imageStorageLocalFilePath;
        String baseContextPath;

        if (bfgManager.sharedInstance() != null &&
                bfgManager.sharedInstance().getSafeParentViewController() != null) {
            baseContextPath = bfgManager.getBaseContext().getCacheDir() + "/";
            imageStorageLocalFilePath = baseContextPath + "SampleButton.png";
        } else {
            bfgLog.e(TAG, "bfgManager is in a bad state, cannot access valid context to return CSB image.");
            return "";
        }

        // See if the sample button image is in the cache, if not, attempt to cache it
        File checkFile = new File(imageStorageLocalFilePath);
        // The image is written only when the file is absent. An existing file is reused as-is.
        if (!checkFile.exists() && !cacheSampleButtonImage(imageStorageLocalFilePath)) {
            // In case the file writing fails
            return "";
        }

        return String.format("{\"imageSourceUri\": \"file://%s\", \"animationType\": \"bounce\", \"animationFrequency\": 10}",
                imageStorageLocalFilePath);

    }

    /**
     * Returns false when opening or writing the file throws. The stream is closed in finally
     * either way.
     */
    private static boolean cacheSampleButtonImage(String imageStorageLocalFilePath) {
        Resources res = bfgManager.getBaseContext().getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.bfg_ccs_sample_button);

        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(imageStorageLocalFilePath);
            // For PNG the quality argument is ignored because the format is lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            return true;
        }
        catch (Exception ex) {
            bfgLog.w(TAG, "Exception while saving sample button image", ex);
            return false;
        }
        finally
        {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            }
            catch (Exception ex) {
                bfgLog.e(TAG, "Exception while closing sample button image file");
            }
        }
    }

    /**
     * Expects an absolute file: URI. A malformed URI or another scheme makes the File constructor
     * throw, which counts as not cached.
     */
    private boolean imageIsInCache(CsbButton button) {
        String imageUri = button.getCachedImageUri();
        // Verify the file has been downloaded to cache
        File f = null;
        if (imageUri != null) {
            try {
                f = new File(URI.create(imageUri));
            }
            catch (Exception ex) {
                bfgLog.e(TAG, "Exception while parsing an invalid URI", ex);
                return false;
            }
        }
        else {
            // there was no image to store.
            return false;
        }

        if (f != null && f.exists()) {
            return true;
        }
        return false;
    }

    public void onPlaySession(NSNotification note) {
        // The location is captured before the reset below, which would otherwise lose it.
        String previousLocation = mCurrentButton != null ? mCurrentButton.getCurrentLocation() : null;
        mCsbList.resetPreviouslyReportedLocations();

        // On a new session of play, only report location changes if they are new.
        if (previousLocation != null) {
            // Records the current location again after the reset, so a later show at the same
            // place is not reported again this session.
            mCurrentButton.setCurrentLocation(previousLocation);
        }

        if (mCurrentButton != null &&
                mCurrentButton.currentlyDisplayed &&
                previousLocation != null) {
            // A button still on screen is reported shown once for the new session.
            mCsbReporting.reportButtonShown(mCurrentButton);
        }
    }

    /* End Private Helpers */

}
