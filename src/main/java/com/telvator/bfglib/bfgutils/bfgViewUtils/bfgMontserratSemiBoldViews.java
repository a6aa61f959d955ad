/*
 * Supplies a TextView subclass that, when built from a context, sets the typeface returned by
 * bfgViewUtil.getMontserratSemiBoldTypeface for that context, once in its constructor.
 */
package com.telvator.bfglib.bfgutils.bfgViewUtils;

import android.content.Context;
import android.widget.TextView;

/**
 * Views set in the Montserrat semi-bold font.
 */
public class bfgMontserratSemiBoldViews {

    public static class bfgMontserratSemiBoldTextView extends TextView {
        public bfgMontserratSemiBoldTextView(Context context) {
            super(context);
            setTypeface(bfgViewUtil.getMontserratSemiBoldTypeface(context));
        }
    }
}
