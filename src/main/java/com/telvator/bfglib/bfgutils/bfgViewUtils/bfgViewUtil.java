/*
 * Static UI helpers: lazily cached Montserrat typefaces loaded from assets, HTML converted to
 * link-bearing text, and the notification small-icon id. The typeface caches are static, so the
 * first context passed loads each face and later calls reuse it whatever context they pass.
 */
package com.telvator.bfglib.bfgutils.bfgViewUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class bfgViewUtil {

    private static final String BFG_SEMI_BOLD_FONT_FILE_PATH = "resources/default/Fonts/Montserrat-Semi-Bold.ttf";
    private static final String BFG_MEDIUM_FONT_FILE_PATH = "resources/default/Fonts/Montserrat-Medium.ttf";
    private static final String BFG_BOLD_FONT_FILE_PATH = "resources/default/Fonts/Montserrat-Bold.ttf";
    private static final String NOTIFICATION_SMALL_ICON = "ic_notification_small";
    private static final String NOTIFICATION_CUSTOM_IMAGE_TYPE = "drawable";

    private static Typeface sMontserratSemiBoldTypeface;
    private static Typeface sMontserratMediumTypeface;
    private static Typeface sMontserratBoldTypeface;

    public static Typeface getMontserratSemiBoldTypeface(Context context) {
        // The font loads on the first call only, and later calls return the same Typeface
        // instance.
        if (sMontserratSemiBoldTypeface == null)
            sMontserratSemiBoldTypeface = Typeface.createFromAsset(context.getAssets(), BFG_SEMI_BOLD_FONT_FILE_PATH);
        return sMontserratSemiBoldTypeface;
    }

    public static Typeface getMontserratMediumTypeface(Context context) {
        if (sMontserratMediumTypeface == null)
            sMontserratMediumTypeface = Typeface.createFromAsset(context.getAssets(), BFG_MEDIUM_FONT_FILE_PATH);
        return sMontserratMediumTypeface;
    }

    public static Typeface getMontserratBoldTypeface(Context context) {
        if (sMontserratBoldTypeface == null)
            sMontserratBoldTypeface = Typeface.createFromAsset(context.getAssets(), BFG_BOLD_FONT_FILE_PATH);
        return sMontserratBoldTypeface;
    }

    public static Spannable linkifyHtml(@NonNull String html, int linkifyMask) {
        Spanned text;
        URLSpan[] currentSpans;
        text = Html.fromHtml(html);
        // Anchors from the HTML are collected before linkifying because Linkify.addLinks on a
        // Spannable drops the URLSpans already in that text.
        currentSpans = text.getSpans(0, text.length(), URLSpan.class);

        SpannableString buffer = new SpannableString(text);
        // Adds links for the patterns chosen by linkifyMask, such as web URLs or email addresses.
        Linkify.addLinks(buffer, linkifyMask);

        for (URLSpan span : currentSpans) {
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            // Puts each HTML anchor back at its original range; copying into the buffer keeps the
            // same characters, so offsets taken from text still fit buffer.
            buffer.setSpan(span, start, end, 0);
        }
        return buffer;
    }

    public static int getNotificationSmallIconId(Context context) {
        int smallIconId = 0;
        // On API 21 and above, a drawable named ic_notification_small in the app's own package is
        // preferred.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            smallIconId = context.getResources().getIdentifier(NOTIFICATION_SMALL_ICON, NOTIFICATION_CUSTOM_IMAGE_TYPE, context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, and below API 21 the value is
        // still 0, so both cases fall back to the application icon.
        if (smallIconId == 0)
            smallIconId = context.getApplicationInfo().icon;
        return smallIconId;
    }


}
