/*
 * Holds a float rectangle as an origin plus width and height, and converts to and from Android's
 * integer, edge-based Rect.
 */
package com.telvator.bfglib.bfgutils.bfgGraphics;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.telvator.bfglib.bfgutils.bfgAssert;

/**
 * Class bfgRect
 * Class for managing rectangle data
 */
@Deprecated
public class bfgRect {

    private final static String TAG = "bfgRect";
    public float x;
    public float y;
    public float w;
    public float h;


    public bfgRect() {
    }

    public bfgRect(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public bfgRect(@NonNull Rect rec) {
        if(!bfgAssert.isNotNull(rec, "rect param cannot be null in bfgRect()")){
            // When the null check fails, the constructor returns early and all four fields stay at
            // 0.
            return;
        }
        this.x = rec.left;
        this.y = rec.top;
        // Width and height come from edge differences, so a Rect with left 2 and right 7 gives w
        // 5.
        this.w = rec.right - this.x;
        this.h = rec.bottom - this.y;
    }

    @NonNull
    public Rect getRect() {
        // Each cast truncates toward zero, so x 1.7 and w 2.6 give left 1 and right 4.
        return new Rect((int) this.x, (int) this.y, (int) (this.x + this.w), (int) (this.y + this.h));
    }
}
