package com.telvator.bfglib.bfgCrossSellButton;

import com.telvator.bfglib.bfgCcs.button.bfgCcsButtonParam;
import com.telvator.bfglib.bfgutils.bfgLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * One cross-sell button: its bfgCcsButtonParam, its cached image and the state bfgCrossSellButton
 * keeps for it.
 */
public class CsbButton {
    private static final String TAG = CsbButton.class.getSimpleName();

    private static final String JSON_KEY_IMAGE_SOURCE_URI = "imageSourceUri";
    private static final String JSON_KEY_ANIMATION_TYPE = "animationType";
    private static final String JSON_KEY_ANIMATION_FREQUENCY = "animationFrequency";

    public boolean isObsolete;
    public boolean isInWhiteList;
    public boolean hasCachedPlacement;
    public boolean currentlyDisplayed;
    public boolean wasClicked;

    private final bfgCcsButtonParam mButtonParam;
    private volatile String mCachedImageUri;
    private String mCurrentLocation;
    /**
     * The locations already reported this session.
     */
    private final Set<String> mReportedLocations = new HashSet<>();

    public CsbButton(bfgCcsButtonParam buttonParam) {
        mButtonParam = buttonParam;
    }

    public bfgCcsButtonParam getButtonParam() {
        return mButtonParam;
    }

    public String getPlacementName() {
        return mButtonParam.getPlacementName();
    }

    /**
     * @return the file: URI of the cached image, null until it is downloaded
     */
    public String getCachedImageUri() {
        return mCachedImageUri;
    }

    void setCachedImageUri(String cachedImageUri) {
        mCachedImageUri = cachedImageUri;
    }

    /**
     * @return true when the location was not reported yet this session
     */
    public boolean setCurrentLocation(String location) {
        mCurrentLocation = location;
        return mReportedLocations.add(location);
    }

    public String getCurrentLocation() {
        return mCurrentLocation;
    }

    void resetReportedLocations() {
        mReportedLocations.clear();
    }

    /**
     * @return the button in getCsbButtonInfo's format: imageSourceUri, animationType and
     *         animationFrequency in seconds
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_IMAGE_SOURCE_URI, mCachedImageUri);
            json.put(JSON_KEY_ANIMATION_TYPE, mButtonParam.getAnimationTypeString());
            json.put(JSON_KEY_ANIMATION_FREQUENCY, mButtonParam.getAnimationFrequencyInMilliSeconds() / 1000.0);
        }
        catch (JSONException e) {
            bfgLog.e(TAG, "Unable to build the button JSON", e);
        }
        return json.toString();
    }
}
