/*
 * Checks how bfgCcsButtonParam reads a CCS button from JSON. Animation type names map to
 * bfgCcsAnimationType ignoring case, and unknown names become none while the name is kept
 * lowercased. The frequency in seconds becomes milliseconds. Only an https-style URL makes a valid
 * button, and setValuesFromJSON stops at the first missing value, keeping what it had set.
 */
package com.telvator.bfglib.bfgCcs.button;

import static com.telvator.bfglib.bfgCcs.button.bfgCcsAnimationType.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class bfgCcsButtonParamTest {

    /**
     * org.json's lenient parser accepts the unquoted keys and single quotes used in these strings.
     */
    private static bfgCcsButtonParam param(String json) throws Exception {
        bfgCcsButtonParam p = new bfgCcsButtonParam();
        p.setValuesFromJSON(new JSONObject(json));
        return p;
    }

    private static bfgCcsButtonParam param(String url, String type, int frequency) throws Exception {
        return param("{imageSourceURL:'" + url + "',animation:{type:'" + type + "',frequency:" + frequency + "}}");
    }

    @Test
    public void animationTypeAndFrequency() throws Exception {
        String[] names = {"", "PULSE", "Wiggle", "bounce", "sHaKe"};
        // Relies on the enum's declared order, matched here against mixed-case names with the
        // empty name first.
        for (int i = 0; i < names.length; i++) {
            assertEquals(bfgCcsAnimationType.values()[i], param("u", names[i], 3).getAnimationType());
        }
        assertEquals(bfgCcsAnimationTypeNone, param("u", "Spin", 1).getAnimationType());
        // An unknown name still reports itself, lowercased, as the type string.
        assertEquals("spin", param("u", "Spin", 1).getAnimationTypeString());
        assertEquals("none", param("u", "", 1).getAnimationTypeString());
        assertEquals(3000, param("u", "pulse", 3).getAnimationFrequencyInMilliSeconds());
        // 3,000,000 seconds is 3e9 ms, past int range, so the expected value is a long with no
        // overflow.
        assertEquals(3_000_000_000L, param("u", "pulse", 3_000_000).getAnimationFrequencyInMilliSeconds());
        bfgCcsButtonParam empty = new bfgCcsButtonParam();
        assertEquals("none", empty.getAnimationTypeString());
        // Defaults before any JSON: type none and 300 ms.
        assertEquals(300, empty.getAnimationFrequencyInMilliSeconds());
    }

    @Test
    public void validUrls() throws Exception {
        bfgCcsButtonParam valid = param("https://cdn.example/b/play.png", "pulse", 1);
        assertTrue(valid.isValidCcsButton());
        // The image name is the URL's path.
        assertEquals("/b/play.png", valid.getImageName());
        // A URL with no scheme, an unknown scheme, or an empty one is rejected.
        for (String url : new String[] {"cdn.example/b.png", "nope://cdn.example/b.png", ""}) {
            assertFalse(url, param(url, "pulse", 1).isValidCcsButton());
        }
        assertFalse(param("{}").isValidCcsButton());
    }

    @Test
    public void setValuesFromJSONStopsAtTheFirstMissingValue() throws Exception {
        bfgCcsButtonParam p = new bfgCcsButtonParam();
        // No URL: false, before the animation is read, so the type stays none.
        assertFalse(p.setValuesFromJSON(new JSONObject("{animation:{type:'shake',frequency:2}}")));
        assertNull(p.getImageSourceUrl());
        assertEquals(bfgCcsAnimationTypeNone, p.getAnimationType());
        // No animation object: false, but the URL read first is kept.
        assertFalse(p.setValuesFromJSON(new JSONObject("{imageSourceURL:'u'}")));
        assertEquals("u", p.getImageSourceUrl());
        assertFalse(p.setValuesFromJSON(new JSONObject("{imageSourceURL:'u',animation:{frequency:2}}")));
        // No type: false, and the frequency is not read, so it stays at 300.
        assertEquals(300, p.getAnimationFrequencyInMilliSeconds());
        assertFalse(p.setValuesFromJSON(new JSONObject("{imageSourceURL:'u',animation:{type:'shake'}}")));
        // No frequency: the type was already set to shake, and the frequency stays at 300.
        assertEquals(bfgCcsAnimationTypeShake, p.getAnimationType());
        assertEquals(300, p.getAnimationFrequencyInMilliSeconds());
        assertTrue(p.setValuesFromJSON(new JSONObject("{imageSourceURL:'u',animation:{type:'bounce',frequency:4}}")));
        // Only a complete object returns true: 4 seconds gives 4000 ms.
        assertEquals(4000, p.getAnimationFrequencyInMilliSeconds());
    }
}
