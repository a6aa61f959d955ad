/*
 * Checks the view helpers: the three font getters return typefaces, the small notification icon
 * falls back to the app's icon, and linkifyHtml turns HTML into spannable text that keeps anchor
 * links and links bare web addresses too.
 */
package com.telvator.bfglib.bfgutils.bfgViewUtils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.telvator.bfglib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class bfgViewUtilTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void givesFontsAndTheAppIcon() {
        assertNotNull(bfgViewUtil.getMontserratSemiBoldTypeface(activity));
        assertNotNull(bfgViewUtil.getMontserratMediumTypeface(activity));
        assertNotNull(bfgViewUtil.getMontserratBoldTypeface(activity));
        // No ic_notification_small drawable: the app's icon
        activity.getApplicationInfo().icon = R.drawable.bfg_ccs_sample_button;
        assertEquals(R.drawable.bfg_ccs_sample_button, bfgViewUtil.getNotificationSmallIconId(activity));
    }

    @Test
    public void linkifyHtmlKeepsAnchorsAndLinksBareAddresses() {
        Spannable text = bfgViewUtil.linkifyHtml("Read <a href='https://docs.example/faq'>the FAQ</a> or www.example.com", Linkify.WEB_URLS);
        // Markup is stripped, leaving only the visible text.
        assertEquals("Read the FAQ or www.example.com", text.toString());
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        // One span comes from the anchor and one is added for the bare address.
        assertEquals(2, spans.length);
        for (URLSpan span : spans) {
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // The bare www address is given an http scheme; the anchor keeps its own href.
            assertEquals(linked.equals("the FAQ") ? "https://docs.example/faq" : "http://www.example.com", span.getURL());
        }
    }
}
