/*
 * Hides the soft keyboard by asking the InputMethodManager to close input for the window of the
 * activity's currently focused view.
 */
package com.telvator.bfglib.bfgutils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard utilities.
 */
public class bfgKeyboardUtils {

    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (focused == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }
}
