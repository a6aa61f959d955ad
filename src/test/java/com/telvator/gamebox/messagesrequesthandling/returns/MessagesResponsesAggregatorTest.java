/*
 * Drives a MessagesResponsesAggregator, built for every kind of message, with per-kind payloads
 * and errors, and records what its listener receives in got: a message count for a valid answer,
 * or the GameBoxError for a failure. The tests show four things. The listener hears nothing until
 * each kind has answered. One valid payload beats any error. Among errors, a connection failure
 * beats a timeout, and a timeout beats a server error. Two timeouts still give one reporting
 * event. The last test sends raw response text through MessagesResponses into the same aggregator.
 */
package com.telvator.gamebox.messagesrequesthandling.returns;

import static com.telvator.gamebox.core.messages.GameBoxMessage.KindOfMessage.DIRECT;
import static com.telvator.gamebox.core.messages.GameBoxMessage.KindOfMessage.SEGMENTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.messages.actions.MessageAction;
import com.telvator.gamebox.core.messages.contents.MessageContent;
import com.telvator.gamebox.core.responselisteners.MessagesResponseListener;
import com.telvator.gamebox.messagesrequesthandling.responses.MessagesResponses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MessagesResponsesAggregatorTest {
    /**
     * Shared by the listener and the asserts. aggregator() clears it, so a second aggregator in
     * the same test starts from an empty list.
     */
    private final List<Object> got = new ArrayList<>();

    private MessagesResponsesAggregator aggregator() {
        got.clear();
        return new MessagesResponsesAggregator(new MessagesResponseListener() {
            public void receiveValidMessagesResponse(GameBoxMessage[] messages) { got.add(messages.length); }
            public void receiveErrorMessagesResponse(GameBoxError error) { got.add(error); }
        }, GameBoxMessage.KindOfMessage.values());
    }

    /** The listener's answer when SEGMENTED and DIRECT fail with these errors. */
    private Object answerTo(Exception segmented, Exception direct) {
        MessagesResponsesAggregator aggregator = aggregator();
        aggregator.receiveResponseError(new GameBoxMessagesErrorResponse(segmented, SEGMENTED));
        // Only SEGMENTED has answered so far, so the aggregator must still hold back its answer to
        // the listener.
        assertTrue(got.isEmpty());
        aggregator.receiveResponseError(new GameBoxMessagesErrorResponse(direct, DIRECT));
        // Once both kinds have failed, the listener must have been called exactly once, with the
        // one chosen error.
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void oneValidPayloadWinsOverAnError() {
        MessagesResponsesAggregator aggregator = aggregator();
        aggregator.receiveResponseError(new GameBoxMessagesErrorResponse(new NoConnectionError(), SEGMENTED));
        // An empty DIRECT payload still counts as valid, so the listener gets a count of 0 instead
        // of the SEGMENTED NoConnectionError.
        aggregator.receiveMessagePayload(new GameBoxMessage[0], DIRECT);
        assertEquals(List.of(0), got);

        GameBoxMessage valid = new GameBoxMessage();
        valid.messageId = "dm-1";
        valid.messageContents = new MessageContent[0];
        valid.messageActions = new MessageAction[0];
        aggregator = aggregator();
        // The second message has no id, contents or actions. The expected count of 1 shows it is
        // dropped while the complete one is kept.
        aggregator.receiveMessagePayload(new GameBoxMessage[] {valid, new GameBoxMessage()}, DIRECT);
        aggregator.receiveResponseError(new GameBoxMessagesErrorResponse(new TimeoutError(), SEGMENTED));
        assertEquals(List.of(1), got);
    }

    @Test
    public void onlyErrorsGiveTheOneWithHighestPriority() {
        // NO_CONNECTION wins over TIMEOUT regardless of which kind carried it; a
        // GameBoxTimeoutException maps to TIMEOUT just as Volley's TimeoutError does.
        assertEquals(GameBoxError.NO_CONNECTION, answerTo(new TimeoutError(), new NoConnectionError()));
        assertEquals(GameBoxError.TIMEOUT, answerTo(new ServerError(), new GameBoxTimeoutException()));
        // Neither a ServerError nor an IllegalStateException has a specific mapping here, so both
        // end up as GENERAL_ERROR.
        assertEquals(GameBoxError.GENERAL_ERROR, answerTo(new ServerError(), new IllegalStateException()));
    }

    @Test
    public void aTimeoutIsLoggedOnceAsAGameboxErrorEvent() {
        // Both kinds time out, one through GameBoxTimeoutException and one through Volley's
        // TimeoutError, yet one event is expected, carrying the messages endpoint and 15 seconds.
        answerTo(new GameBoxTimeoutException(), new TimeoutError());
        // The reporting stub logs each event under this tag, and ShadowLog holds the log lines the
        // test reads back.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("bfgReporting");
        assertEquals(1, events.size());
        String event = events.get(0).msg;
        assertTrue(event, event.startsWith("error gameboxError"));
        assertTrue(event, event.contains("endpoint=messages") && event.contains("timeOutSeconds=15"));
    }

    @Test
    public void aPayloadThatIsNotJsonIsAnError() {
        MessagesResponsesAggregator aggregator = aggregator();
        // Neither body counts as a valid payload: the SEGMENTED one is a single-quoted object and
        // the DIRECT one is not JSON. So the listener gets a single GENERAL_ERROR.
        new MessagesResponses(aggregator, SEGMENTED, new AtomicBoolean()).onResponse("{'id':'sg-1'}");
        new MessagesResponses(aggregator, DIRECT, new AtomicBoolean()).onResponse("<html>");
        assertEquals(List.of(GameBoxError.GENERAL_ERROR), got);
    }
}
