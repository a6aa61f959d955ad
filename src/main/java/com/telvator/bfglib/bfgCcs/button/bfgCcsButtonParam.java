/*
 * Holds the settings for one cross-channel button: an image URL, an animation map filled from
 * JSON, and a bitmap and placement name that callers set separately. The JSON constructor calls
 * setValuesFromJSON, which stores the URL and animation values. The getters then turn the stored
 * type into an enum or a lowercase string and the frequency into milliseconds. They fall back to
 * none and 300 ms when a key was never stored.
 */
package com.telvator.bfglib.bfgCcs.button;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class bfgCcsButtonParam {
    private static final String PARAM_KEY_IMAGE_SOURCE_URL = "imageSourceURL";
    private static final String PARAM_KEY_ANIMATION = "animation";
    private static final String ANIMATION_KEY_TYPE = "type";
    private static final String ANIMATION_KEY_FREQUENCY = "frequency";
    private static final String ANIMATION_TYPE_NONE = "none";
    private static final String ANIMATION_TYPE_PULSE = "pulse";
    private static final String ANIMATION_TYPE_WIGGLE = "wiggle";
    private static final String ANIMATION_TYPE_BOUNCE = "bounce";
    private static final String ANIMATION_TYPE_SHAKE = "shake";

    private static final String TAG = bfgCcsButtonParam.class.getSimpleName();

    private String mImageSourceURL;
    private Bitmap mImage;
    /**
     * Only setValuesFromJSON fills this map, with a String under the type key and an Integer under
     * the frequency key, and the getters rely on those value types.
     */
    private Map<String,Object> mAnimation = new HashMap<>();
    private String mPlacementName;

    public bfgCcsButtonParam() {
    }

    public bfgCcsButtonParam(JSONObject jsonObject) {
        setValuesFromJSON(jsonObject);
    }

    public void setImage(Bitmap image) {
        mImage = image;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public String getImageSourceUrl() {
        return mImageSourceURL;
    }

    public bfgCcsAnimationType getAnimationType() {
        bfgCcsAnimationType type = bfgCcsAnimationType.bfgCcsAnimationTypeNone;
        if (mAnimation.containsKey(ANIMATION_KEY_TYPE)) {
            // Matching ignores case, so "Bounce" maps to bounce, while an unrecognized value such
            // as "spin" leaves the result as none.
            String animationType = mAnimation.get(ANIMATION_KEY_TYPE).toString().toLowerCase();
            if (!TextUtils.isEmpty(animationType)) {
                if (animationType.equals(ANIMATION_TYPE_PULSE)) {
                    type = bfgCcsAnimationType.bfgCcsAnimationTypePulse;
                } else if (animationType.equals(ANIMATION_TYPE_WIGGLE)) {
                    type = bfgCcsAnimationType.bfgCcsAnimationTypeWiggle;
                } else if (animationType.equals(ANIMATION_TYPE_BOUNCE)) {
                    type = bfgCcsAnimationType.bfgCcsAnimationTypeBounce;
                } else if (animationType.equals(ANIMATION_TYPE_SHAKE)) {
                    type = bfgCcsAnimationType.bfgCcsAnimationTypeShake;
                }
            }
        }
        return type;
    }

    /**
     * Unlike getAnimationType, this returns an unrecognized type as stored but lowercased, so
     * "Spin" gives "spin"; only a missing or empty type gives "none".
     */
    public String getAnimationTypeString() {
        String animationType = ANIMATION_TYPE_NONE;
        if (mAnimation.containsKey(ANIMATION_KEY_TYPE)) {
            animationType = mAnimation.get(ANIMATION_KEY_TYPE).toString().toLowerCase();
            if (TextUtils.isEmpty(animationType)) {
                animationType = ANIMATION_TYPE_NONE;
            }
        }
        return animationType;
    }

    public long getAnimationFrequencyInMilliSeconds() {
        // Used when no frequency was stored, for example after the no-argument constructor or a
        // parse that stopped early.
        long frequency = 300;
        if (mAnimation.containsKey(ANIMATION_KEY_FREQUENCY)) {
            // The stored value is in seconds, so 10 gives 10000; the 1000L factor makes the
            // product a long, so large second counts do not overflow int.
            int freq = (Integer)mAnimation.get(ANIMATION_KEY_FREQUENCY);
            frequency = freq * 1000L; //Convert seconds to milliseconds
        }
        return frequency;
    }

    public boolean isValidCcsButton() {
        boolean isValid = true;
        if (!TextUtils.isEmpty(mImageSourceURL)) {
            try {
                // The URL is built only to test that it parses; a null or empty string, or text
                // without a known protocol, makes the button invalid.
                new URL(mImageSourceURL);
            }
            catch (MalformedURLException e) {
                isValid = false;
            }
        }
        else {
            isValid = false;

        }
        return isValid;
    }

    public String getImageName() {
        if (!TextUtils.isEmpty(mImageSourceURL)) {
            try {
                URL url = new URL(mImageSourceURL);
                // getFile returns the URL's path plus any query string, not just the last path
                // segment; an empty or unparsable URL gives an empty string.
                return url.getFile();
            }
            catch (MalformedURLException e) {
                bfgLog.e(TAG, "Unable to get image name - URL is null", e);
            }
        }
        return "";
    }

    public void setPlacementName(String placementName) {
        mPlacementName = placementName;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    /**
     * Returns false at the first missing field and keeps whatever was stored before that point, so
     * a failed call can still change mImageSourceURL or the stored type.
     */
    public boolean setValuesFromJSON(JSONObject paramJson){
        mImageSourceURL = paramJson.optString(PARAM_KEY_IMAGE_SOURCE_URL, null);
        if (mImageSourceURL == null) {
            bfgLog.e(TAG, "Unable to configure CCS button: invalid configuration JSON - no imageSourceURL");
            return false;
        }

        JSONObject optionsJson = paramJson.optJSONObject(PARAM_KEY_ANIMATION);
        if (optionsJson == null) {
            bfgLog.e(TAG, "Unable to configure CCS button: invalid configuration JSON - no animation object");
            return false;
        }

        String type = optionsJson.optString(ANIMATION_KEY_TYPE, null);
        if (type == null) {
            bfgLog.e(TAG, "Unable to configure CCS button: invalid configuration JSON - no animation type");
            return false;
        }
        mAnimation.put(ANIMATION_KEY_TYPE, type);

        // Integer.MIN_VALUE marks a missing or non-numeric frequency, so a configured value equal
        // to it is rejected too.
        int frequency = optionsJson.optInt(ANIMATION_KEY_FREQUENCY, Integer.MIN_VALUE);
        if (frequency == Integer.MIN_VALUE) {
            bfgLog.e(TAG, "Unable to configure CCS button: invalid configuration JSON - no animation frequency");
            return false;
        }
        mAnimation.put(ANIMATION_KEY_FREQUENCY, frequency);
        return true;
    }
}
