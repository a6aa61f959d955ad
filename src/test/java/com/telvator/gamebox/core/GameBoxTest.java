/*
 * Runs the GameBox client end to end against a local GameBoxServer, which records every request it
 * gets. Before each test, the SDK starts with a game token, the id from the rave-ready callback is
 * stored for the expected user parameter, and the server is started. Answers implements both
 * response listeners and keeps whatever arrives, and await polls while idling the main looper so
 * that posted callbacks run. The tests request segmented and direct messages, wait out the
 * missing-token timeout, and report message actions, including unknown actions and no network.
 */
package com.telvator.gamebox.core;

import static gameboxserver.GameBoxServer.DIRECT_MESSAGES;
import static gameboxserver.GameBoxServer.MESSAGES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.messages.actions.MessageAction;
import com.telvator.gamebox.core.responselisteners.MessagesResponseListener;
import com.telvator.gamebox.core.responselisteners.ReportResponseListener;

import gameboxserver.GameBoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameBoxTest {
    /**
     * Two actions, the second a purchase with a SKU per store key; message() turns the single
     * quotes into JSON double quotes.
     */
    static final String ACTIONS = ",'messageActions':[{'actionId':'a1','type':'IMPRESSION'},"
            + "{'actionId':'a2','type':'TRIGGER_PURCHASE','sku':{'play':'gems','amazon':'gems.amzn'}}]";

    static class Answers implements MessagesResponseListener, ReportResponseListener {
        /**
         * A copy-on-write list, because answers may be added on another thread while the test
         * thread reads.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();
        public void receiveValidMessagesResponse(GameBoxMessage[] messages) { got.add(messages); }
        public void receiveErrorMessagesResponse(GameBoxError error) { got.add(error); }
        public void receiveValidResponse() { got.add("valid"); }
        public void receiveErrorResponse(GameBoxError error) { got.add(error); }

        /**
         * Returns the first answer; if none arrived in time, get(0) throws.
         */
        Object await() throws InterruptedException {
            GameBoxTest.await(() -> !got.isEmpty());
            return got.get(0);
        }
    }

    private final GameBoxServer server = new GameBoxServer();
    private String raveId;

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * idField is either an "'id':'...'," pair or empty, to build a message without an id.
     */
    static String message(String idField, String actions) {
        return ("{" + idField + "'messageContents':[{'languageCode':'fr','header':'Salut'},"
                + "{'languageCode':'en','header':'Hello'}]" + actions + "}").replace('\'', '"');
    }

    @Before
    public void startSdkAndServer() throws Exception {
        bfgManager.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        bfgSettings.set("game_token", "T0K");
        // The rave id arrives through this callback and is used in the expected user parameter.
        bfgRave.sharedInstance().listenForRaveReady(id -> raveId = id);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void networkDown() {
        ConnectivityManager manager = (ConnectivityManager) bfgManager.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private GameBoxMessage[] requestMessages() throws InterruptedException {
        Answers answers = new Answers();
        GameBox.requestMessages(answers);
        return (GameBoxMessage[]) answers.await();
    }

    @Test
    public void requestMessagesAsAGameDoes() throws Exception {
        // Of the four segmented messages, the one without an id and the one without actions are
        // expected to be dropped.
        server.messages.put(MESSAGES, "[" + message("'id':'sg-1',", ACTIONS) + "," + message("'id':'sg-2',", ACTIONS)
                + "," + message("", ACTIONS) + "," + message("'id':'sg-4',", "") + "]");
        server.messages.put(DIRECT_MESSAGES, "[" + message("'id':'dm-7',", ACTIONS) + "]");

        GameBoxMessage[] messages = requestMessages();
        // Sorted because the two lists can come back in either order.
        String[] ids = Arrays.stream(messages).map(m -> m.messageId).sorted().toArray(String[]::new);
        assertArrayEquals(new String[] {"dm-7", "sg-1", "sg-2"}, ids);
        // Every message here has English at index 1, so whichever comes first reads "Hello".
        assertEquals("Hello", messages[0].messageContents[1].header);
        assertEquals(GameBoxMessage.ActionType.TRIGGER_PURCHASE, messages[0].messageActions[1].type);
        for (GameBoxServer.Request seen : server.requests) {
            // Each request carries the token, the rave id with ":raveid" appended, and the device
            // time zone.
            assertEquals(Map.of("gametoken", "T0K", "user", raveId + ":raveid", "timezone", TimeZone.getDefault().getID()), seen.params);
            assertEquals("Basic <BASIC_AUTH_CREDENTIALS>", seen.authorization);
        }
        // One request to each of the two message endpoints.
        assertEquals(2, server.requests.size());

        // Segmented answers 404: just the direct ones
        server.messages.remove(MESSAGES);
        // With the segmented list removed, only the direct message comes back.
        messages = requestMessages();
        assertEquals(1, messages.length);
        assertEquals("dm-7", messages[0].messageId);

        networkDown();
        Answers answers = new Answers();
        GameBox.requestMessages(answers);
        // With no network the error arrives at once, so got is checked without waiting.
        assertEquals(List.of(GameBoxError.NO_CONNECTION), answers.got);
    }

    @Test
    public void withoutGameTokenTheRequestTimesOut() throws Exception {
        bfgSettings.set("game_token", null);
        Answers answers = new Answers();
        GameBox.requestMessages(answers);
        // Fourteen seconds of main-looper time bring no answer, but one more second brings
        // TIMEOUT, so the limit lies past 14 and by 15 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        // A short real sleep gives any background answer time to land before the empty check.
        Thread.sleep(100);
        assertTrue(answers.got.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GameBoxError.TIMEOUT, answers.await());
        // The timeout ends the request without anything being sent.
        assertTrue(server.requests.isEmpty());
        // The timeout's thread ends once the timeout has run
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("GametokenTimeoutThread")) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void reportMessageActionAsAGameDoes() throws Exception {
        server.messages.put(DIRECT_MESSAGES, "[" + message("'id':'dm-7',", ACTIONS) + "]");
        // The only message is dm-7, fetched so the report uses a parsed message and its actions.
        GameBoxMessage message = requestMessages()[0];

        Answers answers = new Answers();
        GameBox.reportMessageAction(message, message.getActionWithId("a2"), answers);
        assertEquals("valid", answers.await());
        String event = ShadowLog.getLogsForTag("bfgReporting").get(0).msg;
        // Reporting a purchase action logs a click with the action id as hotspot.
        assertTrue(event, event.contains("clicked=1 hotspotTransitionId=a2 eventName=gamebox"));
        for (String data : new String[] {"actionId=a2", "actiontype=TRIGGER_PURCHASE", "header=Hello", "sku=gems,"}) {
            assertTrue(event, event.contains(data));
        }
        // The first two requests were the message fetches, so the report is the third.
        GameBoxServer.Request report = server.requests.get(2);
        assertEquals("a2", report.actionId);
        assertEquals(Map.of("gametoken", "T0K", "user", raveId + ":raveid", "timezone", TimeZone.getDefault().getID()), report.params);

        // An action that is not in the message is refused at once with INVALID_ACTION.
        MessageAction notInMessage = new MessageAction();
        notInMessage.actionId = "a9";
        answers = new Answers();
        GameBox.reportMessageAction(message, notInMessage, answers);
        assertEquals(List.of(GameBoxError.INVALID_ACTION), answers.got);

        // A null listener is replaced by the fake one, and the action is still reported
        GameBox.reportMessageAction(message, message.getActionWithId("a1"), null);
        // The report still reaches the server as the fourth request.
        await(() -> server.requests.size() == 4);
        assertEquals("a1", server.requests.get(3).actionId);

        networkDown();
        answers = new Answers();
        GameBox.reportMessageAction(message, message.getActionWithId("a1"), answers);
        // With no network the report fails at once with NO_CONNECTION.
        assertEquals(List.of(GameBoxError.NO_CONNECTION), answers.got);
    }
}
