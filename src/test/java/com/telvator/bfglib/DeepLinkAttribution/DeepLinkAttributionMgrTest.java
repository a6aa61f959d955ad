/*
 * Drives DeepLinkAttributionMgr through a Robolectric activity after bfgManager.initialize, with
 * the AppsFlyer developer key written to the bfg_settings preferences first. The tests check that
 * a key enables attribution and sends purchases and analytics out as AppsFlyerLib logEvent lines.
 * They check that deep links reach the bfgDeepLinkTracker listener at once while resumed, or at
 * the next resume while paused. They check how the manager combines its plugins' answers, and that
 * a cached link in settings round-trips and is removed when unreadable.
 */
package com.telvator.bfglib.DeepLinkAttribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.deeplinking.bfgDeepLinkHolder;
import com.telvator.bfglib.deeplinking.bfgDeepLinkTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkAttributionMgrTest {
    /**
     * Each delivered link as "link src error", with src read from the conversion data; JUnit gives
     * each test a fresh list.
     */
    private final List<String> received = new ArrayList<>();

    /** Starts the SDK as a game does, with the AppsFlyer key (if any) already in the settings. */
    private ActivityController<Activity> start(String devKey) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        // commit writes synchronously, so the key is stored before initialize runs; the listener
        // is set before start and resume, so nothing delivered on resume is missed.
        controller.get().getSharedPreferences("bfg_settings", 0).edit().putString("appsflyer_dev_key", devKey).commit();
        bfgManager.initialize(controller.get());
        bfgDeepLinkTracker.getInstance().setDeepLinkListener((link, data, error) ->
                received.add(link + " " + (data == null ? null : data.get("src")) + " " + error));
        return controller.start().resume();
    }

    /**
     * Collects AppsFlyerLib log lines beginning with logEvent, one per line, in the order they
     * were logged.
     */
    private static String sdkEvents() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib"))
            if (item.msg.startsWith("logEvent")) events.append(item.msg).append('\n');
        return events.toString();
    }

    @Test
    public void attributionGoesToTheSdk() {
        Activity activity = start("dev-key").get();
        DeepLinkAttributionMgr mgr = DeepLinkAttributionMgr.getInstance();
        assertTrue(mgr.isEnabled());
        // The AppsFlyer device id is the SDK's own UID, while a vendor with no plugin, such as
        // Adjust, answers null.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), mgr.getVendorDeviceId("AppsFlyer"));
        assertNotNull(mgr.getVendorDeviceId("AppsFlyer"));
        assertEquals("dev-key", mgr.getDeveloperKey("AppsFlyer"));
        assertNull(mgr.getVendorDeviceId("Adjust"));
        assertNull(mgr.getDeveloperKey("Adjust"));

        mgr.trackPurchase(1.99, "USD", "gems_100", "order-1");
        mgr.trackPurchase(2.99, null, "gems_200", "order-2");
        mgr.logAnalytic("level_up", Map.of("level", 3));
        // Three calls give two events: the purchase with no currency is not logged.
        String[] events = sdkEvents().split("\n");
        assertEquals(2, events.length);
        // The purchase line is checked piece by piece, so only the listed entries are pinned, not
        // their order.
        for (String value : new String[]{"logEvent af_purchase ", "af_revenue=1.99", "af_currency=USD", "af_content_id=gems_100", "af_order_id=order-1"})
            assertTrue(events[0], events[0].contains(value));
        assertEquals("logEvent level_up {level=3}", events[1]);

        // Relaunched without a key
        bfgSettings.set("appsflyer_dev_key", null);
        // Initializing again with no key turns attribution off.
        bfgManager.initialize(activity);
        assertFalse(DeepLinkAttributionMgr.getInstance().isEnabled());
    }

    @Test
    public void deepLinkReachesTheListener() {
        ActivityController<Activity> controller = start("dev-key");
        DeepLinkAttributionMgr mgr = DeepLinkAttributionMgr.getInstance();
        // While resumed the link is delivered at once, with src taken from its query.
        mgr.logDeepLink("mygame://level/3?src=mail", null, null, 0);
        assertEquals(List.of("mygame://level/3?src=mail mail null"), received);

        // Paused: kept until the next resume, and delivered once
        controller.pause();
        mgr.logDeepLink("mygame://level/4?src=push", null, null, 0);
        // While paused nothing is delivered yet.
        assertEquals(1, received.size());
        controller.resume();
        // A second pause and resume adds nothing, so the held link is cleared once delivered.
        controller.pause().resume();
        assertEquals(List.of("mygame://level/3?src=mail mail null", "mygame://level/4?src=push push null"), received);

        // No listener: dropped, not kept
        bfgDeepLinkTracker.getInstance().setDeepLinkListener(null);
        controller.pause();
        mgr.logDeepLink("mygame://level/5", null, null, 0);
        // With no listener the paused link is not written to bfg_deep_link, the setting a held
        // link is otherwise read back from on resume.
        assertNull(bfgSettings.get("bfg_deep_link"));
    }

    /**
     * The proxy's isEnabled answers the given flag, and every other method answers id whatever its
     * arguments.
     */
    private static IDeepLinkAttributionPlugin plugin(boolean enabled, String id) {
        return (IDeepLinkAttributionPlugin) Proxy.newProxyInstance(IDeepLinkAttributionPlugin.class.getClassLoader(),
                new Class<?>[]{IDeepLinkAttributionPlugin.class},
                (proxy, method, args) -> method.getName().equals("isEnabled") ? enabled : id);
    }

    @Test
    public void fanOutNeedsEveryPluginEnabledAndTakesTheFirstId() throws Exception {
        start(null);
        DeepLinkAttributionMgr mgr = DeepLinkAttributionMgr.getInstance();
        Field plugins = DeepLinkAttributionMgr.class.getDeclaredField("mPlugins");
        // mPlugins is replaced by reflection to control what each plugin answers.
        plugins.setAccessible(true);
        plugins.set(mgr, List.of(plugin(true, null), plugin(false, "second"), plugin(true, "third")));
        // isEnabled holds only when every plugin is enabled; a single disabled plugin turns it
        // off.
        assertFalse(mgr.isEnabled());
        // The id lookups pass over the first plugin's null and take "second", though that plugin
        // is disabled.
        assertEquals("second", mgr.getVendorDeviceId("AppsFlyer"));
        assertEquals("second", mgr.getDeveloperKey("AppsFlyer"));
        plugins.set(mgr, List.of(plugin(true, null), plugin(true, null)));
        assertTrue(mgr.isEnabled());
        // When every plugin answers null, the lookup gives null.
        assertNull(mgr.getDeveloperKey("AppsFlyer"));
    }

    @Test
    public void cachedLinkRoundTripsAndABadOneIsRemoved() {
        ActivityController<Activity> controller = start(null);
        bfgDeepLinkHolder holder = new bfgDeepLinkHolder("mygame://shop", Map.of("src", "ad"), "late", 1);
        bfgDeepLinkHolder copy = bfgDeepLinkHolder.deserialize(holder.serialize());
        // Serializing and deserializing gives an equal holder with the same conversion map.
        assertEquals(holder, copy);
        assertEquals(Map.of("src", "ad"), copy.getConversionData());
        // Unreadable text deserializes to null rather than throwing.
        assertNull(bfgDeepLinkHolder.deserialize("{not json"));

        bfgSettings.set("bfg_deep_link", "{not json");
        // On resume the unreadable cached link is removed without reaching the listener.
        controller.pause().resume();
        assertNull(bfgSettings.get("bfg_deep_link"));
        bfgSettings.set("bfg_deep_link", holder.serialize());
        controller.pause().resume();
        // A valid cached link is delivered on resume as its link, src and error text.
        assertEquals(List.of("mygame://shop ad late"), received);
    }
}
