/*
 * Passes position, scale, rotation and layout params on to a button ImageView that may not be set
 * yet. Each method acts on the view when one is set, and otherwise logs a warning and does
 * nothing. The setter names match the property names the button animators use, and ObjectAnimator
 * reaches them through those names, so an animator that runs before the image is set only logs
 * warnings.
 */
package com.telvator.bfglib.bfgCcs.button;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvator.bfglib.bfgutils.bfgLog;

public class bfgCcsButtonBaseDisplayParams {
    private static final String TAG = bfgCcsButtonBaseDisplayParams.class.getSimpleName();
    /**
     * Null until setImageView is called; every method checks it before use.
     */
    private ImageView mButtonImageView;

    public void setImageView(ImageView v) {
        mButtonImageView = v;
    }

    /**
     * Returns null when no image view is set; the view's params must be FrameLayout.LayoutParams,
     * or the cast throws ClassCastException.
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp = null;
        if (mButtonImageView != null) {
            lp = (FrameLayout.LayoutParams) mButtonImageView.getLayoutParams();
        } else {
            bfgLog.w(TAG, "Tried to get layout params but buttonImageView is not set");
        }
        return lp;
    }

    /**
     * Without an image view the params are dropped, not stored for later.
     */
    public void setLayoutParams(FrameLayout.LayoutParams lp) {
        if (mButtonImageView != null) {
            mButtonImageView.setLayoutParams(lp);
        } else {
            bfgLog.w(TAG, "Tried to set layout params but buttonImageView is not set");
        }
    }

    /**
     * The bounce animator calls this on every frame through its "y" property, so a missing view
     * logs one warning per frame.
     */
    public void setY(float value) {
        if (mButtonImageView != null) {
            mButtonImageView.setY(value);
        } else {
            bfgLog.w(TAG, "Tried to set Y position but buttonImageView is not set");
        }
    }

    public void setX(float value) {
        if (mButtonImageView != null) {
            mButtonImageView.setX(value);
        } else {
            bfgLog.w(TAG, "Tried to set X position but buttonImageView is not set");
        }
    }

    public void setScaleY(float value) {
        if (mButtonImageView != null) {
            mButtonImageView.setScaleY(value);
        } else {
            bfgLog.w(TAG, "Tried to set Y scale but buttonImageView is not set");
        }
    }

    public void setScaleX(float value) {
        if (mButtonImageView != null) {
            mButtonImageView.setScaleX(value);
        } else {
            bfgLog.w(TAG, "Tried to set X scale but buttonImageView is not set");
        }
    }

    public void setRotationY(float value) {
        if (mButtonImageView != null) {
            mButtonImageView.setRotationY(value);
        } else {
            bfgLog.w(TAG, "Tried to set Y rotation but buttonImageView is not set");
        }
    }

    public void setRotationX(float value) {
        if (mButtonImageView != null) {
            mButtonImageView.setRotationX(value);
        } else {
            bfgLog.w(TAG, "Tried to set X rotation but buttonImageView is not set");
        }
    }

    public void setRotation(float rotation) {
        if (mButtonImageView != null) {
            mButtonImageView.setRotation(rotation);
        } else {
            bfgLog.w(TAG, "Tried to set rotation but buttonImageView is not set");
        }
    }
}
