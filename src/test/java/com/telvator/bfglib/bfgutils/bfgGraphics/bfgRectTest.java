/*
 * Checks conversion between Android Rect edges and bfgRect's origin-and-size floats: Rect(10, 20,
 * 30, 60) becomes x 10, y 20, w 20, h 40 and converts back unchanged.
 */
package com.telvator.bfglib.bfgutils.bfgGraphics;

import static org.junit.Assert.*;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class bfgRectTest {

    @Test
    public void turnsARectIntoOriginAndSizeAndBack() {
        bfgRect rect = new bfgRect(new Rect(10, 20, 30, 60));
        assertEquals(List.of(10f, 20f, 20f, 40f), List.of(rect.x, rect.y, rect.w, rect.h));
        assertEquals(new Rect(10, 20, 30, 60), rect.getRect());
        // Each edge is truncated on its own
        assertEquals(new Rect(1, 2, 4, 5), new bfgRect(1.7f, 2f, 2.6f, 3.5f).getRect());
        // A null Rect yields an empty rect.
        assertEquals(new Rect(), new bfgRect(null).getRect());
    }
}
