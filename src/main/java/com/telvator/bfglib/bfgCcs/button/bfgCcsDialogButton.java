/*
 * Shows a cross-channel button image in a borderless, transparent dialog window placed over a
 * rectangle that the caller gives. The constructor takes the downloaded bitmap from the placement
 * settings. Each call to show builds a new image view and dialog, positions the window, shows it,
 * sizes the base button, starts the animation and reports the result through a callback. Either
 * hide or a tap dismisses the dialog and stops the animation, and a tap also notifies the tap
 * listener. The field mIsShowing tracks visibility across all three paths, and show and hide must
 * run on the activity's main thread.
 */
package com.telvator.bfglib.bfgCcs.button;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgCcs.manager.bfgCcsPlacementParam;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.lang.ref.WeakReference;

/**
 * This class extends {@link bfgCcsButtonBase} and displays a Cross Channel button.
 *
 * This class uses {@link AlertDialog} to display an {@link android.widget.ImageView}
 * for the CCS button. The button is always placed over the proposed {@link android.graphics.Rect} that is passed via
 * {@link #show(Activity, Rect, ShowButtonCallback)}
 *
 * This class also handles showing and hiding the button, animating it, and handling taps on it.
 *
 */

public class bfgCcsDialogButton extends bfgCcsButtonBase {

    /**
     * show calls onFail with a fixed message when the activity is null, or with the exception
     * message when the window cannot be added. It calls onSuccess after the dialog is shown and
     * the animation has started.
     */
    public interface ShowButtonCallback {
        void onSuccess();
        void onFail(String reason);
    }

    private static final String TAG = bfgCcsDialogButton.class.getSimpleName();
    /**
     * Pixel offset used both to move the dialog window up and left and as the margin on every side
     * of the button inside it.
     */
    private static final int GUTTER = 20;
    private AlertDialog mDialog;
    private Activity mStoredInstance;
    private bfgCcsButtonTapListener mOnTapListener;
    private boolean mIsShowing = false;
    /**
     * Read once from the placement's button settings in the constructor, so a later setImage on
     * those settings does not change what show displays.
     */
    private Bitmap mDownloadedBitmap;

    public bfgCcsDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public bfgCcsDialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public bfgCcsDialogButton(Context context, bfgCcsPlacementParam param) {
        super(context, param);
        if (param != null) {
            bfgCcsButtonParam buttonParam = param.getCcsButtonParam();
            if (buttonParam != null) {
                mDownloadedBitmap = buttonParam.getImage();
            }
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setOnTapListener(bfgCcsButtonTapListener listener) {
        mOnTapListener = listener;
    }

    /**
     * Adds the CCS button to an alert dialog positioned over the given rectangle and shows it
     * on top of the given activity. Must be called from the UI thread.
    */

    public synchronized void show(Activity activity, final Rect proposedSize, ShowButtonCallback callback) {
        if (activity == null) {
            callback.onFail("No usable activity - if the activity parameter is null then bfgManager.setParentViewController(Activity) must be called earlier with a valid Activity");
            return;
        }

        // Returns without calling the callback, so the caller gets neither success nor failure in
        // this case.
        if (Thread.currentThread() != activity.getMainLooper().getThread()) {
            bfgLog.e(TAG, "Failed to show button - API must be called from UI thread");
            return;
        }

        mIsShowing = true;
        mStoredInstance = activity;
        super.setBounds(proposedSize);
        final ImageView buttonImage = new ImageView(mStoredInstance);
        buttonImage.setImageBitmap(mDownloadedBitmap);
        buttonImage.setAdjustViewBounds(true);
        mCcsBaseButton.setImageView(buttonImage);
        buttonImage.setOnClickListener(new ButtonImageOnClickListener(this));
        // A new dialog and image view are built on every call and replace any earlier reference in
        // mDialog.
        mDialog = new AlertDialog.Builder(mStoredInstance, R.style.ccsTranslucentDialog).create();
        mDialog.setView(buttonImage);
        // Window.requestFeature has to run before the dialog is shown, or the window throws.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Let touches outside the dialog pass through and don't dim what is behind it
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();

        //Set the gravity on top left to enable X and Y coords of position
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = proposedSize.left;
        layoutParams.y = proposedSize.top;
        layoutParams.width = proposedSize.width();
        layoutParams.height = proposedSize.height();
        // Moves the window by GUTTER but never past zero: a left edge of 50 becomes 30, and 12
        // becomes 0.
        layoutParams.x = layoutParams.x - (layoutParams.x >= GUTTER ? GUTTER : layoutParams.x);
        layoutParams.y = layoutParams.y - (layoutParams.y >= GUTTER ? GUTTER : layoutParams.y);

        bfgLog.debug(TAG, "Showing dialog " + mDialog);
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException e) {
            mIsShowing = false;
            mDialog = null;
            callback.onFail(e.getMessage());
            return;
        }

        // The width takes the larger side of the rectangle, so an 80 by 120 rectangle gives 120.
        mCcsBaseButton.getLayoutParams().width = proposedSize.width() >= proposedSize.height() ? proposedSize.width() : proposedSize.height();
        mCcsBaseButton.getLayoutParams().topMargin = GUTTER;
        mCcsBaseButton.getLayoutParams().leftMargin = GUTTER;
        mCcsBaseButton.getLayoutParams().rightMargin = GUTTER;
        mCcsBaseButton.getLayoutParams().bottomMargin = GUTTER;

        //Start the animation for the button
        startAnimation();
        callback.onSuccess();
    }

    /**
     * Needs an earlier show that got past its checks, because it reads mStoredInstance and mDialog
     * set there; off the UI thread it only logs.
     */
    public synchronized void hide() {
        if (Thread.currentThread() != mStoredInstance.getMainLooper().getThread()) {
            bfgLog.e(TAG, "Failed to hide button - API must be called from UI thread");
            return;
        }

        mIsShowing = false;

        if(mAnimatorListener != null) {
            mAnimatorListener.cancel();
        }
        bfgLog.debug(TAG, "Dismissing dialog now " + mDialog);
        mDialog.dismiss();
    }

    private static class ButtonImageOnClickListener implements View.OnClickListener {
        /**
         * Held weakly so the image view's listener does not keep the button alive; if the button
         * has been collected, the click is logged and dropped.
         */
        WeakReference<bfgCcsDialogButton> mDialogButtonRef;

        protected ButtonImageOnClickListener(bfgCcsDialogButton dialogButton) {
            mDialogButtonRef = new WeakReference<>(dialogButton);
        }

        @Override
        public void onClick(View view) {
            final bfgCcsDialogButton dialogButton = mDialogButtonRef.get();
            if (dialogButton == null) {
                bfgLog.w(TAG, "Clicked CCS button is invalid");
                return;
            }
            // The state is cleared and the dialog dismissed before the tap listener runs, so the
            // listener already sees the button as hidden.
            dialogButton.mIsShowing = false;
            dialogButton.stopAnimation();
            dialogButton.mDialog.dismiss();
            if (dialogButton.mOnTapListener != null) {
                dialogButton.mOnTapListener.onCcsButtonTapped(dialogButton);
            }
        }
    }
}
