/*
 * Hosts a button image and plays a repeating attention animation on it. startAnimation reads the
 * animation type and repeat pause from the placement's button parameters and builds an AnimatorSet
 * whose ObjectAnimators call the setters of mCcsBaseButton, which passes them on to the image
 * view. After each run a ButtonAnimatorListener waits out the pause on its own HandlerThread and
 * restarts the same set on the UI thread. The loop continues until stopAnimation cancels the set
 * and ends that thread, and each startAnimation calls stopAnimation before building a new set.
 */
package com.telvator.bfglib.bfgCcs.button;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.telvator.bfglib.bfgCcs.manager.bfgCcsPlacementParam;
import com.telvator.bfglib.bfgutils.bfgLog;

public class bfgCcsButtonBase extends FrameLayout {
    private static final String TAG = bfgCcsButtonBase.class.getSimpleName();

    private static final String SCALE_X = "scaleX";
    private static final String SCALE_Y = "scaleY";

    private Rect mBounds;
    private bfgCcsPlacementParam mPlacementParam;

    protected AnimatorSet mAnimatorSet;
    protected ButtonAnimatorListener mAnimatorListener;
    protected final bfgCcsButtonBaseDisplayParams mCcsBaseButton;

    /**
     * Only this constructor takes placement params; a view inflated from a layout starts with
     * none, so startAnimation logs and returns until setPlacementParam is called.
     */
    public bfgCcsButtonBase(final Context context, final bfgCcsPlacementParam placementParam) {
        super(context);

        mPlacementParam = placementParam;

        // base button, used by animationSet to scale, rotate and translate the ImageView impl by subclasses
        mCcsBaseButton = new bfgCcsButtonBaseDisplayParams();
    }

    /**
     * Constructor used when the view is inflated from a layout.
     */
    public bfgCcsButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCcsBaseButton = new bfgCcsButtonBaseDisplayParams();
    }

    /**
     * Constructor used when the view is inflated from a layout.
     */
    public bfgCcsButtonBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCcsBaseButton = new bfgCcsButtonBaseDisplayParams();
    }

    public Rect getBounds()
    {
        return mBounds;
    }

    public synchronized void setBounds(Rect bounds)
    {
        mBounds = bounds;
    }

    public bfgCcsPlacementParam getPlacementParam() {
        return mPlacementParam;
    }

    public synchronized void setPlacementParam(bfgCcsPlacementParam mPlacementParam) {
        this.mPlacementParam = mPlacementParam;
    }

    protected synchronized void startAnimation()
    {
        // Each guard logs a warning and returns before stopAnimation is reached, so any animation
        // already running keeps going.
        if (mPlacementParam == null) {
            bfgLog.w(TAG, "Unable to start animation - no placement params");
            return;
        }

        bfgCcsButtonParam ccsButtonParam = mPlacementParam.getCcsButtonParam();
        if (ccsButtonParam == null) {
            bfgLog.w(TAG, "Unable to start animation - no button params");
            return;
        }

        if (mCcsBaseButton == null) {
            bfgLog.w(TAG, "Unable to start animation - no button");
            return;
        }

        // Stop the earlier loop and its sleep thread before a new one is built
        stopAnimation();

        mAnimatorSet = new AnimatorSet();

        bfgCcsAnimationType animationType = ccsButtonParam.getAnimationType();
        // The pause between runs in milliseconds; zero or less makes the animation play only once.
        long animationFrequencyInMilliSeconds = ccsButtonParam.getAnimationFrequencyInMilliSeconds();

        // ObjectAnimator finds each property through a setter of the same name, so "y", "scaleX",
        // "scaleY" and "rotation" reach setY, setScaleX, setScaleY and setRotation on the display
        // params object, not on this layout.
        switch (animationType)
        {
            case bfgCcsAnimationTypeBounce:
            {
                FrameLayout.LayoutParams layoutParams = mCcsBaseButton.getLayoutParams();

                // The image's top margin is used as its resting y; without an image view the
                // layout params are null and the bounce starts from 0.
                float yvalue = 0;

                if (layoutParams != null) {
                    yvalue = layoutParams.topMargin;
                }

                float yoffset = 30;
                // Moves up 30 px and back over 1000 ms; for example, a top margin of 100 animates
                // y from 100 to 70 and back to 100, with the bounce interpolator shaping the whole
                // path.
                ObjectAnimator bounceAnimation = ObjectAnimator.ofFloat(mCcsBaseButton, "y", yvalue, yvalue - yoffset, yvalue);

                mAnimatorSet.setDuration(1000);
                mAnimatorSet.setInterpolator(new BounceInterpolator());
                mAnimatorSet.play(bounceAnimation);
                break;
            }

            case bfgCcsAnimationTypePulse:
            {
                // Grows to 115% in 500 ms, then shrinks back in 500 ms; the outer set has no
                // duration of its own, so each run lasts 1000 ms.
                AnimatorSet aggresiveSet = new AnimatorSet();

                ObjectAnimator aggresiveAnimationX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 1.0f, 1.15f);
                ObjectAnimator aggresiveAnimationY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 1.0f, 1.15f);

                aggresiveSet.setDuration(500);
                aggresiveSet.setInterpolator(new AccelerateDecelerateInterpolator());
                aggresiveSet.playTogether(aggresiveAnimationX, aggresiveAnimationY);

                AnimatorSet normalSet = new AnimatorSet();

                ObjectAnimator normalAnimationX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 1.15f, 1.0f);
                ObjectAnimator normalAnimationY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 1.15f, 1.0f);

                normalSet.setDuration(500);
                normalSet.setInterpolator(new AccelerateDecelerateInterpolator());
                normalSet.playTogether(normalAnimationX, normalAnimationY);

                mAnimatorSet.playSequentially(aggresiveSet, normalSet);
                break;
            }

            case bfgCcsAnimationTypeWiggle:
            {
                // Squash and stretch in steps of 300, 200 and 200 ms, 700 ms per run: width goes
                // 1.0, 0.85, 1.05, 1.0 while height goes 1.0, 1.10, 0.95, 1.0, each step starting
                // where the last one ended.
                AnimatorSet aggresiveSet = new AnimatorSet();

                ObjectAnimator aggresiveAnimationX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 1.0f, 0.85f);
                ObjectAnimator aggresiveAnimationY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 1.0f, 1.10f);

                aggresiveSet.setDuration(300);
                aggresiveSet.setInterpolator(new AnticipateInterpolator());
                aggresiveSet.playTogether(aggresiveAnimationX, aggresiveAnimationY);

                AnimatorSet middleSet = new AnimatorSet();

                ObjectAnimator agresiveAnimationXCont = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 0.85f, 1.05f);
                ObjectAnimator agresiveAnimationYCont = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 1.10f, 0.95f);

                middleSet.setDuration(200);
                middleSet.setInterpolator(new LinearInterpolator());
                middleSet.playTogether(agresiveAnimationXCont, agresiveAnimationYCont);

                AnimatorSet normalSet = new AnimatorSet();

                ObjectAnimator normalAnimationX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 1.05f, 1.0f);
                ObjectAnimator normalAnimationY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 0.95f, 1.0f);

                normalSet.setDuration(200);
                normalSet.setInterpolator(new OvershootInterpolator());
                normalSet.playTogether(normalAnimationX, normalAnimationY);

                mAnimatorSet.playSequentially(aggresiveSet, middleSet, normalSet);
                break;
            }

            case bfgCcsAnimationTypeShake:
            {
                // Tilts to 20 degrees and back over 1100 ms.
                ObjectAnimator shakeAnimation = ObjectAnimator.ofFloat(mCcsBaseButton, "rotation", 0, 20, 0);

                mAnimatorSet.setDuration(1100);
                mAnimatorSet.setInterpolator(new OvershootInterpolator());
                mAnimatorSet.play(shakeAnimation);
                break;
            }

            // Any other type leaves the set empty, yet the set is still started with the listener
            // below.
            default:
                break;
        }

        // The listener keeps this set and restarts it itself, so the same AnimatorSet instance
        // loops instead of a new one being built for each run.
        mAnimatorListener = new ButtonAnimatorListener(mAnimatorSet, animationFrequencyInMilliSeconds);
        mAnimatorSet.addListener(mAnimatorListener);
        mAnimatorSet.start();
    }

    /**
     * The set is cancelled before the listener: cancelling fires the end callback, which posts a
     * repeat, and the listener's quit then ends the sleep thread so that the posted repeat is not
     * run.
     */
    public void stopAnimation() {
        if(mAnimatorSet != null) {
            if(mAnimatorSet.isStarted()) {
                mAnimatorSet.cancel();
            }
            mAnimatorSet = null;
        }
        if(mAnimatorListener != null) {
            mAnimatorListener.cancel();
        }
        mAnimatorListener = null;
    }

    /**
     * Each started animation gets its own listener with its own HandlerThread, used only to wait
     * out the pause away from the UI thread.
     */
    protected class ButtonAnimatorListener implements Animator.AnimatorListener {

        private final AnimatorSet mSet;
        private final long mFrequency;
        private final HandlerThread mSleepThread;
        private final Handler mHandler;

        private ButtonAnimatorListener(final AnimatorSet set, final long frequency) {
            mSet = set;
            this.mFrequency = frequency;

            mSleepThread = new HandlerThread("animation sleep");
            mSleepThread.start();
            mHandler = new Handler(mSleepThread.getLooper());
        }

        /**
         * Interrupting wakes a sleeping repeat, which then logs and does not restart. Quitting ends
         * the sleep thread, so no later repeat is posted.
         */
        public void cancel() {
            mSleepThread.interrupt();
            mSleepThread.quit();
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Wakes a repeat that is still sleeping, so it logs the interruption instead of
            // restarting the set.
            mSleepThread.interrupt();
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Repeat the animation after a pause of the stated frequency
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With a frequency of 2000, a 1000 ms pulse starts again every 3000 ms: it
                        // plays, then this thread sleeps 2000 ms before posting the restart.
                        if (mFrequency > 0) {
                            // The sleep blocks only the sleep thread. The restart is then posted
                            // to the UI thread, which requires the view's context to be an
                            // Activity.
                            Thread.sleep(mFrequency);

                            ((Activity) bfgCcsButtonBase.this.getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSet.start();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // After an interrupt no restart is posted, so the loop ends here.
                        bfgLog.debug(TAG, "Animation interrupted");
                    } catch (ClassCastException e) {
                        // Reached when the context is not an Activity; the error is logged and the
                        // loop ends without a restart.
                        bfgLog.e(TAG, "Animation failed due to bad context", e);
                    } catch (NullPointerException e) {
                        bfgLog.e(TAG, "Animation failed due to NPE", e);
                    }
                }
            });

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
