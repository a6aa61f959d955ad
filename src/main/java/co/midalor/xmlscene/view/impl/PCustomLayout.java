/*
 * Positions each child that is not GONE at fixed offsets, using the leftMargin and topMargin of
 * its LayoutParams as x and y. onMeasure measures all children first. It then sizes the layout to
 * reach the farthest right and bottom edge any child needs. onLayout places each child at its
 * offset with the size measured there, so it relies on a measure pass having run.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout that places each child at its LayoutParams' leftMargin and topMargin, with its width and
 * height.
 */
public class PCustomLayout extends ViewGroup {

    public PCustomLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass. ViewGroup converts any other kind through
        // generateLayoutParams, which lets onMeasure and onLayout cast without checking.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // wide and high enough for every child at its offsets
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // For example, a child at leftMargin 20 with measured width 100 needs a width of
                // 120, and the largest such sum over all children wins.
                width = Math.max(width, lp.leftMargin + child.getMeasuredWidth());
                height = Math.max(height, lp.topMargin + child.getMeasuredHeight());
            }
        }
        // resolveSize lets an EXACTLY spec replace the content size and caps the content size by
        // an AT_MOST spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Child coordinates are relative to this layout, so the l, t, r and b arguments
                // are not needed.
                child.layout(lp.leftMargin, lp.topMargin,
                        lp.leftMargin + child.getMeasuredWidth(), lp.topMargin + child.getMeasuredHeight());
            }
        }
    }

    /**
     * A child's offsets (leftMargin, topMargin) and size (width, height) in this layout.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
