/*
 * Checks three SDK basics. The manager follows an activity's lifecycle and posts session
 * notifications. The notification center delivers by name and sender to observer methods given by
 * name. Settings round-trip through the "bfg_settings" preferences file. Observer records each
 * notification it receives as "name:object".
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class bfgManagerTest {

    /**
     * Public class with a public onNote taking the notification, because the center is handed only
     * the method's name.
     */
    public static class Observer {
        final List<String> received = new ArrayList<>();

        public void onNote(NSNotification note) {
            received.add(note.getName() + ":" + note.getObject());
        }
    }

    @Test
    public void startFollowsTheActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        Observer observer = new Observer();
        // Registered before initialize so the very first session notification is caught.
        NSNotificationCenter.defaultCenter().addObserver(observer, "onNote", "bfg_app_resume", null);
        NSNotificationCenter.defaultCenter().addObserver(observer, "onNote", "bfg_new_play_session", null);

        bfgManager.initialize(activity);
        assertSame(activity.getApplicationContext(), bfgManager.getBaseContext());
        // The manager keeps the application context and hands back the live activity as parent.
        assertSame(activity, bfgManager.sharedInstance().getSafeParentViewController());

        controller.start().resume();
        assertTrue(bfgManager.activitiesStateResumed());
        controller.pause();
        assertFalse(bfgManager.activitiesStateResumed());
        controller.resume();
        assertTrue(bfgManager.activitiesStateResumed());
        // Start posts one new play session and each resume posts an app resume, giving one session
        // note and two resume notes.
        assertEquals(List.of("bfg_new_play_session:null", "bfg_app_resume:null", "bfg_app_resume:null"), observer.received);

        // Back from the background is a new play session
        controller.pause().stop().start();
        // The fourth notification shows that coming back from stop starts a new play session.
        assertEquals("bfg_new_play_session:null", observer.received.get(3));

        activity.finish();
        // A finished activity is no longer offered as parent.
        assertNull(bfgManager.sharedInstance().getSafeParentViewController());
    }

    @Test
    public void notificationsReachMatchingObserversOnly() {
        Observer any = new Observer();
        Observer fromSender = new Observer();
        Object sender = new Object();
        NSNotificationCenter center = NSNotificationCenter.defaultCenter();
        center.addObserver(any, "onNote", "note", null);
        center.addObserver(fromSender, "onNote", "note", sender);
        // Names a method the observer lacks; "any" still ends with exactly two notes, so this
        // registration delivers nothing.
        center.addObserver(any, "noSuchMethod", "note", null);

        // No observer listens for "other".
        center.postNotification(new NSNotification("other", null));
        center.postNotification(new NSNotification("note", "x"));
        // The sender-filtered observer gets only the post whose object is that sender, while the
        // null-sender observer gets both "note" posts.
        center.postNotification(new NSNotification("note", sender));

        assertEquals(List.of("note:x", "note:" + sender), any.received);
        assertEquals(List.of("note:" + sender), fromSender.received);
    }

    @Test
    public void settingsSurviveWrite() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bfgManager.initialize(activity);

        // An integer value is read back as the string "42".
        bfgSettings.set("game_token", 42);
        bfgSettings.set("gone", "soon");
        // Setting null removes the key, so getString falls back and write leaves it out of the
        // file.
        bfgSettings.set("gone", null);
        bfgSettings.write();

        assertEquals("42", bfgSettings.get("game_token"));
        assertEquals("fallback", bfgSettings.getString("gone", "fallback"));
        // The standard preferences location under the app's data directory.
        File file = new File(activity.getDataDir(), "shared_prefs/bfg_settings.xml");
        String stored = new String(Files.readAllBytes(file.toPath()));
        assertTrue(stored, stored.contains("<string name=\"game_token\">42</string>"));
        assertFalse(stored, stored.contains("gone"));
    }
}
