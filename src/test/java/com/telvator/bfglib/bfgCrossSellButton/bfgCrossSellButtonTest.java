/*
 * Exercises the SDK's cross-sell button against a local HTTP server that answers every request
 * with its own path, so a cached image's contents name the button it belongs to. Before each test,
 * a two-button list is seeded into the "bfg_settings" preferences and the SDK is initialized on a
 * fresh activity. Any button left shown by the previous test is cleared, and the setup waits for
 * both images to reach the first test's cache directory. Assertions count events logged under the
 * "bfgReporting" tag and messages under "bfgCrossSellButton", and newPlaySession cycles the
 * activity through stop and start to begin a new play session.
 */
package com.telvator.bfglib.bfgCrossSellButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telvator.bfglib.bfgManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * The SDK's button list is read once per JVM, at the first start, so every test starts the same
 * way and works with whichever button is current.
 */
@RunWith(RobolectricTestRunner.class)
public class bfgCrossSellButtonTest {
    /**
     * Format arguments are port, image name, animation type, frequency and placement suffix, so
     * the "a" entry points at a.png with placement "pa".
     */
    private static final String BUTTON = "{\"imageSourceURL\":\"http://localhost:%d/%s.png\","
            + "\"animation\":{\"type\":\"%s\",\"frequency\":%d},\"placementName\":\"p%s\"}";
    /**
     * Shared by every test in the class and never stopped here; its port is read back in
     * startGame.
     */
    private static HttpServer server;
    /** Where the images went: the cache directory of the first test's app. */
    private static File cache;
    /**
     * A new controller per test, created but not started until the SDK has been set up.
     */
    private ActivityController<Activity> game;

    @BeforeClass
    public static void serveImages() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is the request path, for example "/a.png", which button() reads back from
            // the cached file to learn which button the SDK chose.
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Before
    public void startGame() throws Exception {
        int port = server.getAddress().getPort();
        // Only created, not started, so the preferences can be written and the SDK initialized
        // before onStart runs.
        game = Robolectric.buildActivity(Activity.class).create();
        // commit writes synchronously, so the list is stored before initialize can read it.
        game.get().getSharedPreferences("bfg_settings", 0).edit().putString("csb_buttons", "["
                + String.format(BUTTON, port, "a", "bounce", 10, "a") + ","
                + String.format(BUTTON, port, "b", "pulse", 5, "b") + "]").commit();
        // Only the first test's directory is kept, since the images are fetched once per JVM.
        if (cache == null) cache = game.get().getCacheDir();
        bfgManager.initialize(game.get());
        bfgCrossSellButton.csbButtonRemoved(); // the last test's button is off screen
        game.start().resume();
        // Polls up to 100 times at 100 ms, about ten seconds, for both downloads; on timeout it
        // falls through and the later assertions fail instead.
        for (int i = 0; i < 100 && !(new File(cache, "a.png").exists() && new File(cache, "b.png").exists()); i++)
            Thread.sleep(100);
    }

    @Test
    public void gameShowsAndClicksTheButton() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the SDK must return an empty string instead of a button; the
        // saved network info is put back right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", bfgCrossSellButton.getCsbButtonInfo());
        shadowOf(cm).setActiveNetworkInfo(network);

        String first = button(bfgCrossSellButton.getCsbButtonInfo());
        bfgCrossSellButton.csbButtonShownWithGameLocation("main_menu");
        // A second report at the same location in the same session adds no shown event.
        bfgCrossSellButton.csbButtonShownWithGameLocation("main_menu");
        assertEquals(1, events("csb_button_shown"));

        bfgCrossSellButton.csbButtonClicked();
        assertEquals(1, events("csb_button_clicked"));
        // Clicking a displayed button opens a placement dialog whose message is "p" plus the
        // button name, and logs csb_ad_shown.
        AlertDialog placement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("p" + first, shadowOf(placement).getMessage());
        assertEquals(1, events("csb_ad_shown"));
        placement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the dialog click posted before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Placement 'p" + first + "' clicked"));

        // After a click the next info call gives the other button.
        String second = button(bfgCrossSellButton.getCsbButtonInfo());
        assertNotEquals(first, second);
        bfgCrossSellButton.csbButtonShownWithGameLocation("main_menu");
        // Three shown events: the first button, the second button at the same location, and the
        // second button reported again by the new session.
        newPlaySession();
        assertEquals(3, events("csb_button_shown"));
    }

    @Test
    public void shownOncePerLocationEachSession() {
        bfgCrossSellButton.getCsbButtonInfo();
        bfgCrossSellButton.csbButtonShownWithGameLocation("shop");
        // Only two of these four calls log an event: the repeated "shop" is dropped, and so is one
        // of the empty and "unknown" locations.
        bfgCrossSellButton.csbButtonShownWithGameLocation("");
        bfgCrossSellButton.csbButtonShownWithGameLocation("shop");
        bfgCrossSellButton.csbButtonShownWithGameLocation("unknown");
        assertEquals(2, events("csb_button_shown"));

        // Still on screen at "unknown": reported again, and not once more for the same place
        newPlaySession();
        bfgCrossSellButton.csbButtonShownWithGameLocation("");
        assertEquals(3, events("csb_button_shown"));
        // "shop" counts again because the new session starts per-location reporting afresh.
        bfgCrossSellButton.csbButtonShownWithGameLocation("shop");
        assertEquals(4, events("csb_button_shown"));
    }

    @Test
    public void clickOnButtonNotDisplayedIsIgnored() {
        // Kept to show that an ignored click does not advance to the next button.
        String info = bfgCrossSellButton.getCsbButtonInfo();
        bfgCrossSellButton.csbButtonClicked();
        assertEquals(0, events("csb_button_clicked"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(info, bfgCrossSellButton.getCsbButtonInfo());

        bfgCrossSellButton.csbButtonShownWithGameLocation("settings");
        // Once the button has been shown somewhere, the same click is accepted.
        bfgCrossSellButton.csbButtonClicked();
        assertEquals(1, events("csb_button_clicked"));
        // The negative button closes the placement and logs "Dismissed placement".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Dismissed placement"));
    }

    @Test
    public void removedButtonIsNeitherReportedNorClickable() {
        bfgCrossSellButton.getCsbButtonInfo();
        bfgCrossSellButton.csbButtonShownWithGameLocation("level_end");
        // Removed before the session change, so the new session does not report it again and the
        // later click finds no displayed button.
        bfgCrossSellButton.csbButtonRemoved();
        newPlaySession();
        bfgCrossSellButton.csbButtonClicked();
        assertEquals(1, events("csb_button_shown"));
        assertEquals(0, events("csb_button_clicked"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void buttonWithoutCachedImageIsSkipped() throws Exception {
        // Renaming the cached image hides it from the SDK while keeping the file for the restore
        // in finally.
        File one = image(bfgCrossSellButton.getCsbButtonInfo());
        File other = null;
        assertTrue(one.renameTo(new File(one + "~")));
        try {
            // The SDK skips the button whose image is gone and offers the other one.
            other = image(bfgCrossSellButton.getCsbButtonInfo());
            assertNotEquals(one, other);
            assertTrue(other.renameTo(new File(other + "~")));
            // With neither image cached there is nothing to offer.
            assertEquals("", bfgCrossSellButton.getCsbButtonInfo());
        } finally {
            // Both files are restored because the cache directory is shared with every later test.
            new File(one + "~").renameTo(one);
            if (other != null) new File(other + "~").renameTo(other);
        }
    }

    private void newPlaySession() {
        // Leaving and returning to the app is what the SDK counts as a new play session.
        game.pause().stop().start().resume();
    }

    private static File image(String info) throws Exception {
        // The button info holds a file URI under imageSourceUri that points into the cache.
        return new File(URI.create(new JSONObject(info).getString("imageSourceUri")));
    }

    /** @return "a" or "b", after checking the JSON is that button's */
    private static String button(String info) throws Exception {
        String served = new String(Files.readAllBytes(image(info).toPath()));
        // The served body is the path, for example "/b.png", so the character at index 1 is the
        // button name.
        String name = served.substring(1, 2);
        JSONObject json = new JSONObject(info);
        // The animation fields must match that name's BUTTON entry: bounce with 10 for "a", pulse
        // with 5 for "b".
        assertEquals(name.equals("a") ? "bounce" : "pulse", json.getString("animationType"));
        assertEquals(name.equals("a") ? 10 : 5, json.getInt("animationFrequency"));
        return name;
    }

    private static int events(String name) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("bfgReporting"))
            if (item.msg.contains("eventName=" + name + " ")) count++;
        return count;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("bfgCrossSellButton"))
            if (item.msg.contains(text)) return true;
        return false;
    }
}
