/*
 * Checks LinearViewLayoutStrategy under Robolectric in two ways: on a LinearLayout it reads the
 * orientation and each child's margins, and on a PCustomLayout it lays out 100x100 views and
 * compares their positions. The value text holds an orientation word and an optional spacing.
 */
package co.midalor.xmlscene.view.layout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinearViewLayoutStrategyTest {

    /**
     * Wraps a new View with the given builder; the tests pass "b" for a real entry and null for
     * one with no builder.
     */
    private static BuildingResult child(Object builder) {
        return new BuildingResult(builder, new View(RuntimeEnvironment.getApplication()));
    }

    /** Places 100x100 children on a PCustomLayout and gives each view's "left,top" after a layout pass. */
    private static String place(String value, BuildingResult... results) {
        PCustomLayout layout = new PCustomLayout(RuntimeEnvironment.getApplication());
        // Only non-null results that have a view are added, but the strategy still gets the whole
        // list, nulls included.
        for (BuildingResult result : results)
            if (result != null && result.view != null)
                layout.addView(result.view, new PCustomLayout.LayoutParams(100, 100));
        new LinearViewLayoutStrategy(value).apply(layout, Arrays.asList(results));
        // Zero specs are UNSPECIFIED, so the layout sizes itself to its children before the layout
        // pass.
        layout.measure(0, 0);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++)
            out.append(layout.getChildAt(i).getLeft()).append(',').append(layout.getChildAt(i).getTop()).append(' ');
        return out.toString().trim();
    }

    private static String place(String value) {
        return place(value, child("b"), child("b"), child("b"));
    }

    @Test
    public void stacksChildren() {
        // Each value is checked once for margins on a LinearLayout, then through place for
        // positions.
        for (String value : new String[]{"vertical 8dp", "horizontal 4"}) {
            LinearLayout linear = new LinearLayout(RuntimeEnvironment.getApplication());
            List<BuildingResult> results = new ArrayList<>();
            StringBuilder margins = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                results.add(child("b"));
                linear.addView(results.get(i).view, new LinearLayout.LayoutParams(100, 100));
            }
            new LinearViewLayoutStrategy(value).apply(linear, results);
            for (BuildingResult result : results) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) result.view.getLayoutParams();
                // Left, top, right and bottom margins are joined per child, so "0808" means a top
                // and a bottom margin of 8.
                margins.append(lp.leftMargin).append(lp.topMargin).append(lp.rightMargin).append(lp.bottomMargin).append(' ');
            }
            boolean vertical = value.startsWith("v");
            assertEquals(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, linear.getOrientation());
            // Each child gets the spacing before it, and the last one also after it.
            assertEquals(vertical ? "0800 0800 0808 " : "4000 4000 4040 ", margins.toString());
        }
        // At Robolectric's default density a dp is one pixel: tops are 8, then 8+100+8=116, then
        // 224.
        assertEquals("0,8 0,116 0,224", place("vertical 8dp"));
        assertEquals("4,0 108,0 212,0", place("horizontal 4"));
    }

    @Test
    public void parsesTheValueAndSkipsIncompleteEntries() {
        // Null or blank text falls back to a vertical stack with no spacing.
        assertEquals("0,0 0,100 0,200", place(null));
        assertEquals("0,0 0,100 0,200", place("  "));
        assertEquals("0,0 100,0 200,0", place("Horizontal"));
        // Negative spacing is kept: -4, then -4+100-4=92, then 188.
        assertEquals("0,-4 0,92 0,188", place("VERTICAL -4dp"));
        assertEquals("0,8 0,116 0,224", place("vertical  8"));
        // A unit with no number leaves the spacing at zero.
        assertEquals("0,0 0,100 0,200", place("vertical dp"));
        // The view with a null builder stays at 0,0 and takes no place in the stack, so the two b
        // views land at 8 and 8+100+8=116.
        assertEquals("0,0 0,8 0,116", place("vertical 8", child(null), child("b"), null, new BuildingResult("b", null), child("b")));
    }
}
