/*
 * Checks bfgScrollView in two ways. canScroll is asked about content taller or shorter than a
 * 100-pixel viewport. Registered scroll-complete listeners receive the clamped-Y flag passed to
 * onOverScrolled. The canScroll helper measures and lays the view out at exactly 100 by 100 before
 * asking, so the view has a size when it answers.
 */
package com.telvator.bfglib.bfgutils.bfgViewUtils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class bfgScrollViewTest {
    private final bfgScrollView view = new bfgScrollView(Robolectric.buildActivity(Activity.class).setup().get());

    private boolean canScroll(View content, int contentHeight) {
        // The minimum height sets how tall the child measures: 300 overflows the 100-pixel view,
        // 50 does not.
        content.setMinimumHeight(contentHeight);
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 100, 100);
        return view.canScroll();
    }

    @Test
    public void scrollsOnlyContentTallerThanItself() {
        View content = new View(view.getContext());
        view.addView(content);
        assertTrue(canScroll(content, 300));
        assertFalse(canScroll(content, 50));
    }

    @Test
    public void listenersHearClampedOverScrolls() {
        List<String> heard = new ArrayList<>();
        bfgScrollView.bfgScrollToEndListener a = (v, top) -> heard.add("a" + top);
        view.addScrollCompleteListener(a);
        // Added twice, yet the expected output has "a" once per call, so a repeated listener is
        // heard only once.
        view.addScrollCompleteListener(a);
        view.addScrollCompleteListener((v, top) -> heard.add("b" + top));
        view.onOverScrolled(0, 0, false, true);
        view.onOverScrolled(0, 200, false, true);
        // A false clamped flag is passed through as "false".
        view.onOverScrolled(0, 100, false, false);
        view.removeScrollCompleteListener(a);
        // After removal only the second listener hears this call.
        view.onOverScrolled(0, 0, false, true);
        assertEquals(List.of("atrue", "btrue", "afalse", "bfalse", "btrue"), heard);
    }
}
