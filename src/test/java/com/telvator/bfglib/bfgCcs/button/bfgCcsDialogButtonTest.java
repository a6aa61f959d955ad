/*
 * Shows a bfgCcsDialogButton from a Robolectric activity and follows it through its life. The test
 * checks the dialog window and image placement, and a pulse animation run by a paused
 * choreographer and restarted from threads named "animation sleep". It checks a tap that hides the
 * button and reports to the tap listener, and hide. It checks that a repeated show cancels the
 * earlier loop, and that a show with no activity fails through the callback.
 */
package com.telvator.bfglib.bfgCcs.button;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvator.bfglib.bfgCcs.manager.bfgCcsPlacementParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class bfgCcsDialogButtonTest {

    /** Lets each animation sleep thread finish its posts, then runs the main looper. */
    private static void idleSleepThreads() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only loopers of threads with that name are idled; other background loopers are left
            // as they are.
            if (looper.getThread().getName().equals("animation sleep")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Counts animation sleep threads still alive after waiting for each to end.
     */
    private static int sleepThreadsAlive() throws InterruptedException {
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("animation sleep")) {
                // The wait is capped at 1000 ms per thread, so a thread that keeps sleeping counts
                // as alive.
                thread.join(1000);
                alive += thread.isAlive() ? 1 : 0;
            }
        }
        return alive;
    }

    @Test
    public void showsAnimatesAndHidesTheButton() throws Exception {
        ShadowChoreographer.setPaused(true); // frames follow the clock
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bfgCcsButtonParam param = new bfgCcsButtonParam(new JSONObject(
                "{imageSourceURL:'https://cdn.example/b/play.png',animation:{type:'pulse',frequency:2}}"));
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        param.setImage(bitmap);
        bfgCcsDialogButton button = new bfgCcsDialogButton(activity, new bfgCcsPlacementParam(param));
        List<Object> events = new ArrayList<>();
        // The tap listener's argument is recorded, so the button itself appears among the events.
        button.setOnTapListener(events::add);
        bfgCcsDialogButton.ShowButtonCallback callback = new bfgCcsDialogButton.ShowButtonCallback() {
            public void onSuccess() { events.add("shown"); }
            public void onFail(String reason) { events.add(reason); }
        };

        Rect rect = new Rect(50, 60, 170, 140);
        button.show(activity, rect, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && button.isShowing());
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        // The 120x80 rect starts at 50,60; the window sits 20 px further up and left, at 30,40,
        // and takes the bitmap's size.
        assertEquals(List.of(30, 40, 120, 80), List.of(window.x, window.y, window.width, window.height));
        ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
        // The image keeps the bitmap's width of 120, with a 20 px margin on every side.
        assertEquals(List.of(120, 20, 20, 20, 20), List.of(lp.width, lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));

        // Pulse: 500 ms up, 500 ms back, restarted 2 s after it ended
        AnimatorSet set = button.mAnimatorSet;
        // Wall-clock start, to show that the restart waited real time and not looper time.
        long start = System.nanoTime();
        // One frame interval first, so the animation takes its start time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16)); // first frame
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // At the peak of the pulse the image is scaled to about 1.15.
        assertEquals(1.15f, image.getScaleX(), 0.01f);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 1100 ms of frames the set has ended, and no restart has been posted yet.
        assertFalse(set.isStarted());
        // The restart is posted from a sleep thread, so it shows only after that thread's posts
        // run; frequency 2 gives the two-second wait.
        idleSleepThreads();
        assertTrue(set.isStarted());
        assertTrue(System.nanoTime() - start >= 2_000_000_000L);

        // A tap hides it, stops the animation and tells the listener
        image.performClick();
        assertFalse(dialog.isShowing() || button.isShowing());
        idleSleepThreads();
        assertFalse(set.isStarted());

        button.show(activity, rect, callback);
        AnimatorSet hiddenSet = button.mAnimatorSet;
        button.hide();
        // hide closes the newest dialog and does not call the tap listener.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || button.isShowing());
        // Showing again cancels the earlier loop and leaves one sleep thread
        button.show(activity, rect, callback);
        // The set from the hidden show stays stopped after the new show.
        assertFalse(hiddenSet.isStarted());
        // Finished sleep threads are waited out, so exactly one loop is still running.
        assertEquals(1, sleepThreadsAlive());
        button.show(null, rect, callback);
        // Events are: the first show, the tapped button, then the next two shows; hide adds none.
        assertEquals(List.of("shown", button, "shown", "shown"), events.subList(0, 4));
        // A null activity fails through onFail with a reason that begins "No usable activity".
        assertTrue(((String) events.get(4)).startsWith("No usable activity"));
    }
}
