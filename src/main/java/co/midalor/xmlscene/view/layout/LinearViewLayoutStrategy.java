package co.midalor.xmlscene.view.layout;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout strategy that stacks child views one after another, vertically or horizontally.
 */
public class LinearViewLayoutStrategy implements IViewLayoutStrategy {
    private static final String ATTRIBUTES_SEPARATOR = " +";

    // children are stacked vertically unless the value says otherwise
    protected boolean isVertical = true;
    // margin between children in dp, parsed from the value
    private int childMargins = 0;

    /**
     * Value is "<orientation> [margin]", separated by spaces. Null or blank keeps vertical
     * stacking with a zero margin.
     */
    public LinearViewLayoutStrategy(String value) {
        if (value == null)
            return;

        String v = value.trim();
        if (TextUtils.isEmpty(v))
            return;

        String arr[] = v.split(ATTRIBUTES_SEPARATOR);
        if (arr.length > 0) {
            // Only "vertical", in any case, means vertical. Any other first token, such as
            // "horizontal", makes the stacking horizontal.
            isVertical = "vertical".equalsIgnoreCase(arr[0]);
        }
        if (arr.length > 1) {
            // parse child margins
            Pattern pattern = Pattern.compile("[-+]?[0-9]+");
            // lookingAt() takes the leading sign and digits of the second token. For example,
            // "vertical 8dp" gives a margin of 8, and a token without leading digits keeps 0.
            Matcher m = pattern.matcher(arr[1]);
            if (m.lookingAt())
                childMargins = Integer.parseInt(m.group());
        }
    }

    //! Implement IViewLayoutStrategy interface
    @Override
    public void apply(View view, List<BuildingResult> children) {
        // Converts the dp margin to pixels with the screen density. For example, 8 dp at density
        // 2.0 gives 16 px, and the cast drops any fraction.
        final int childMarginsPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                childMargins,
                view.getContext().getResources().getDisplayMetrics());

        // Views that are not ViewGroups are left untouched.
        if (view instanceof ViewGroup) {
            // PCustomLayout children are placed by absolute offsets. Other groups get a plain
            // per-child margin.
            if (view instanceof PCustomLayout)
                processLayout((PCustomLayout)view, children, childMarginsPixel);
            else
                processLayout((ViewGroup)view, children, childMarginsPixel);

            // set orientation for LinearLayout if needed
            if (view instanceof LinearLayout)
                ((LinearLayout)view).setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Entries missing a builder or view are skipped and do not advance index, so the first placed
     * child gets only the margin.
     */
    private void processLayout(PCustomLayout parentLayout, List<BuildingResult> children, int childMargins) {
        if (children != null) {
            View prev = null;
            int index = 0;
            for (BuildingResult buildingResult : children) {
                if (buildingResult != null && buildingResult.builder != null && buildingResult.view != null) {
                    setupChildParams(prev, buildingResult.view, index++, isVertical, childMargins);
                    prev = buildingResult.view;
                }
            }
        }
    }

    /**
     * children is read by the same position as the group's child views, so it must have at least
     * getChildCount() entries in the same order.
     */
    private void processLayout(ViewGroup parentLayout, List<BuildingResult> children, int childMargins) {
        int count = parentLayout.getChildCount();
        // set layout params for LinearLayout
        for (int i = 0; i < count; i++) {
            boolean isLast = i == count - 1;
            View child = children.get(i).view;
            setupChild(child, childMargins, i, isLast);
        }
        parentLayout.invalidate();
    }

    private void setupChild(View child, int margins, int position, boolean isLast){
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)lp;
            setupChildParams(layoutParams, margins, isLast);
            child.postInvalidate();
        }
    }

    /**
     * Each child gets a leading margin, and the last child also gets a trailing one. With 16 px
     * and three vertical children, all top margins are 16 and the last bottom margin is 16.
     */
    private void setupChildParams(LinearLayout.LayoutParams layoutParams, int margins, boolean isLast) {
        if (isVertical) {
            if (isLast) {
                layoutParams.bottomMargin = margins;
            }
            layoutParams.topMargin = margins;
        } else {
            if (isLast) {
                layoutParams.rightMargin = margins;
            }
            layoutParams.leftMargin = margins;
        }
    }

    // ------------------------------------- Internal Methods ----------------------------------------------------------------------------------//

    // helper method to set the child's layout params so that it is
    // stacked after the previous child
    private static void setupChildParams(View prev, View view, int position, boolean vertical,  int childMargins ) {
        // Both this view and prev must carry PCustomLayout.LayoutParams, or the casts throw.
        PCustomLayout.LayoutParams childLayoutParams = (PCustomLayout.LayoutParams)view.getLayoutParams();
        PCustomLayout.LayoutParams prevLayoutParams;

        int yHeight = 0;
        int xWidth = 0;
        if (position > 0 && prev != null) {
            prevLayoutParams = (PCustomLayout.LayoutParams)prev.getLayoutParams();
            // The next child starts where the previous one ends. A previous topMargin of 16 and
            // height of 100 with a 16 px margin puts this child at 132.
            yHeight = prevLayoutParams.topMargin + prevLayoutParams.height;
            xWidth = prevLayoutParams.leftMargin + prevLayoutParams.width;
        }

        if (vertical) {
            childLayoutParams.topMargin = yHeight + childMargins;
        } else {
            childLayoutParams.leftMargin = xWidth + childMargins;
        }

        // Params are set again so the layout picks up the changed margins.
        view.setLayoutParams(childLayoutParams);
    }

}
