/*
 * Tests the reporting side of GameBox messages: GameBoxReportingResponse turns a Volley result
 * into one listener callback, and MessagesReporter logs a reporting event for each action. The
 * message comes from JsonMessagesParser with four actions of different types. response() builds a
 * fresh response for the OPEN action, and answerTo checks that an error yields exactly one
 * callback.
 */
package com.telvator.gamebox.messagesreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.telvator.bfglib.bfgManager;
import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.messages.actions.MessageAction;
import com.telvator.gamebox.core.responselisteners.ReportResponseListener;
import com.telvator.gamebox.utility.JsonMessagesParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MessagesReportingTest {
    /**
     * Four actions in order: IMPRESSION, OPEN, OPEN_EXTERNAL_URL and a TRIGGER_PURCHASE with a SKU
     * per store key.
     */
    private final GameBoxMessage message = new JsonMessagesParser().jsonToArrayOfMessages(("[{'id':'sg-1',"
            + "'messageContents':[{'languageCode':'fr','header':'Salut'},{'languageCode':'en','header':'Hi'}],"
            + "'messageActions':[{'actionId':'a1','type':'IMPRESSION'},{'actionId':'a2','type':'OPEN'},"
            + "{'actionId':'a3','type':'OPEN_EXTERNAL_URL'},"
            + "{'actionId':'a4','type':'TRIGGER_PURCHASE','sku':{'play':'gems','amazon':'gems.amzn'}}]}]").replace('\'', '"'))[0];
    private final List<Object> got = new ArrayList<>();
    private final ReportResponseListener listener = new ReportResponseListener() {
        public void receiveValidResponse() { got.add("valid"); }
        public void receiveErrorResponse(GameBoxError error) { got.add(error); }
    };

    private GameBoxReportingResponse response() {
        got.clear();
        // Clears earlier answers and gives each response its own AtomicBoolean, so nothing carries
        // over between cases.
        return new GameBoxReportingResponse(listener, message.messageActions[1], new AtomicBoolean());
    }

    private Object answerTo(VolleyError error) {
        response().onErrorResponse(error);
        assertEquals(1, got.size());
        return got.get(0);
    }

    private static VolleyError status(int statusCode, String body) {
        // A server error built from a status and body, with no headers and not-modified false.
        return new ServerError(new NetworkResponse(statusCode, body.getBytes(), Map.of(), false));
    }

    @Test
    public void errorsAreClassified() {
        // Only a 400 carrying this error text becomes ACTION_REPORTING_ORDER; a bare
        // INVALID_REQUEST, or the same text with 500, is a general error.
        String outOfOrder = "{\"error\":\"INVALID_REQUEST##Invalid message action for current user state\"}";
        assertEquals(GameBoxError.ACTION_REPORTING_ORDER, answerTo(status(400, outOfOrder)));
        assertEquals(GameBoxError.GENERAL_ERROR, answerTo(status(400, "{\"error\":\"INVALID_REQUEST\"}")));
        assertEquals(GameBoxError.GENERAL_ERROR, answerTo(status(500, outOfOrder)));
        assertEquals(GameBoxError.TIMEOUT, answerTo(new TimeoutError()));
        assertEquals(GameBoxError.NO_CONNECTION, answerTo(new NoConnectionError()));

        // Only the out-of-order case logs an event, and it names the OPEN action at index 1.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("bfgReporting");
        assertEquals(1, events.size());
        for (String data : new String[] {"error gameboxError", "endpoint=messageactions", "messageActionId=a2", "actionType=OPEN", "message=Action out of order"}) {
            assertTrue(events.get(0).msg, events.get(0).msg.contains(data));
        }
    }

    @Test
    public void onlyTheFirstResultIsDelivered() {
        GameBoxReportingResponse response = response();
        response.onResponse("{}");
        // An error after a success is dropped, and a success after an error is dropped below.
        response.onErrorResponse(new TimeoutError());
        assertEquals(List.of("valid"), got);

        response = response();
        response.onErrorResponse(new TimeoutError());
        response.onResponse("{}");
        assertEquals(List.of(GameBoxError.TIMEOUT), got);
    }

    @Test
    public void impressionAndOpenCountAsShownOtherActionsAsClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bfgManager.initialize(activity);
        // With this installer set, the purchase is reported with the SKU under the second store
        // key.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
        // Reported in array order, so event i belongs to action i.
        for (MessageAction action : message.messageActions) {
            new MessagesReporter().reportMessageAction("t", "r", message, action, listener);
        }

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("bfgReporting");
        // IMPRESSION and OPEN count as shown with no hotspot id, while other actions count as
        // clicked with their action id as hotspot.
        assertTrue(events.get(0).msg, events.get(0).msg.contains("shown=1 clicked=0 hotspotTransitionId=null"));
        assertTrue(events.get(1).msg, events.get(1).msg.contains("shown=1 clicked=0 hotspotTransitionId=null"));
        assertTrue(events.get(2).msg, events.get(2).msg.contains("shown=0 clicked=1 hotspotTransitionId=a3"));
        assertTrue(events.get(3).msg, events.get(3).msg.contains("sku=gems.amzn"));
    }
}
