/*
 * Feeds a PatientWebRequestStarter through its game-token and rave-id receivers and a game-token
 * timeout, recording in calls each web request start and each timeout answer. The starter waits
 * for both values, in either order, then starts once. After it has started or answered a timeout,
 * further input does nothing. The timeout answers only while the token is still missing.
 */
package com.telvator.gamebox.webrequests.patientwebrequeststarters;

import static org.junit.Assert.assertEquals;

import com.telvator.gamebox.webrequests.GameTokenReceiver;
import com.telvator.gamebox.webrequests.RaveIdReceiver;
import com.telvator.gamebox.webrequests.timeoutrunnables.TimeoutGameTokenRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatientWebRequestStarterTest {
    private final List<String> calls = new ArrayList<>();
    private final PatientWebRequestStarter starter = new PatientWebRequestStarter() {
        protected void startWebRequest(String gameToken, String raveId) { calls.add(gameToken + "/" + raveId); }
        protected void answerTimeout() { calls.add("TIMEOUT"); }
    };
    /**
     * Both receivers and the timeout wrap the same starter, so their calls all land in its one
     * shared state.
     */
    private final GameTokenReceiver gameToken = new GameTokenReceiver(starter);
    private final RaveIdReceiver raveId = new RaveIdReceiver(starter);
    private final Runnable timeout = new TimeoutGameTokenRunnable(gameToken);

    @Test
    public void startsOnceBothAreInWhicheverCameFirst() {
        raveId.onRaveReady("r");
        assertEquals(List.of(), calls);
        gameToken.onGameTokenReceived("t");
        assertEquals(List.of("t/r"), calls);

        // Already started: new values and a late timeout neither start a second request nor answer
        // a timeout.
        gameToken.onGameTokenReceived("t2");
        raveId.onRaveReady("r2");
        timeout.run();
        assertEquals(List.of("t/r"), calls);
    }

    @Test
    public void aTimeoutAfterTheTokenCameIsIgnored() {
        gameToken.onGameTokenReceived("t");
        timeout.run();
        assertEquals(List.of(), calls);
        raveId.onRaveReady("r");
        assertEquals(List.of("t/r"), calls);
    }

    @Test
    public void aTimeoutBeforeTheTokenAnswersOnceAndLaterInputIsIgnored() {
        raveId.onRaveReady("r");
        timeout.run();
        // The repeated run shows the timeout answers at most once, and the token arriving
        // afterwards starts nothing.
        timeout.run();
        gameToken.onGameTokenReceived("t");
        assertEquals(List.of("TIMEOUT"), calls);
    }
}
