/*
 * A scroll view that tells registered listeners when a vertical scroll hits the top or bottom
 * bound, and that can report whether its content is tall enough to scroll. Listeners live in a
 * Vector that is locked during add, remove and notification.
 */
package com.telvator.bfglib.bfgutils.bfgViewUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.Vector;

public class bfgScrollView extends ScrollView {

    private Vector<bfgScrollToEndListener> mListeners = new Vector<bfgScrollToEndListener>();

    public bfgScrollView(Context context) {
        super(context);
    }

    public bfgScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public bfgScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public bfgScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // clampedY is true only when a vertical scroll was held at a bound, so clamping on the
        // horizontal axis notifies no one.
        if (clampedY) {
            synchronized (mListeners) {
                // A vertical clamp at 0 counts as the top, and any other clamped value is reported
                // as the bottom.
                boolean scrollIsAtTop = scrollY == 0;

                for (bfgScrollToEndListener listener : mListeners) {
                    listener.onScrolledToEnd(this, scrollIsAtTop);
                }
            }
        }
    }

    public synchronized void addScrollCompleteListener(bfgScrollToEndListener listener) {
        synchronized (mListeners) {
            // Adding the same listener twice keeps a single entry, so it is notified once per
            // clamp.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public synchronized void removeScrollCompleteListener(bfgScrollToEndListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    // Determines if the contents inside the scroll view are large enough to allow scrolling
    public boolean canScroll() {
        View child = this.getChildAt(0);

        if (child != null) {
            int childHeight = child.getHeight();
            // Vertical padding counts against the view: height 500, a child of 480 and padding of
            // 10 and 10 give 500 < 500, which is false. With no child the answer is also false.
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }
        return false;
    }

    public interface bfgScrollToEndListener {
        public void onScrolledToEnd(bfgScrollView view, boolean topOfScroll);
    }
}
