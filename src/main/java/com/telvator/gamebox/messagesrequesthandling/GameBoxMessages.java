/*
 * Fetches GameBox messages for a game token and user id by starting two parallel GET requests, one
 * per message endpoint, and sending both replies to one aggregator that reports back to the
 * caller's listener. requestMessages first rejects null identifiers and then checks connectivity.
 * Either failure calls the listener with an error at once, on the caller's thread, without
 * touching the network. Otherwise each endpoint gets its own MessagesResponses with a once-only
 * flag, which parses the reply and passes it to the shared aggregator. The aggregator waits for
 * every message kind before answering.
 */
package com.telvator.gamebox.messagesrequesthandling;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.responselisteners.MessagesResponseListener;
import com.telvator.gamebox.messagesrequesthandling.responses.MessagesResponses;
import com.telvator.gamebox.messagesrequesthandling.returns.MessagesResponsesAggregator;
import com.telvator.gamebox.utility.AuthHeaderStringRequest;
import com.telvator.gamebox.utility.GameBoxWebRequestPreCheck;
import com.telvator.gamebox.utility.SdkGameBoxLog;
import com.telvator.gamebox.webrequests.GameBoxRequestQueue;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameBoxMessages {

    /**
     * Public so the aggregator can report the same limit, converted to seconds, when it logs a
     * timeout.
     */
    public static final int TIMEOUT_LIMIT_IN_MS = 15000;
    private static final String TAG = GameBoxMessages.class.getSimpleName();

    private static final String SEGMENTED_MESSAGES_PATH = "https://api.publisher.example/gamebox/v1/messages";
    private static final String DIRECT_MESSAGES_PATH = "https://api.publisher.example/gamebox/v1/direct_messages";

    private static final String GAME_TOKEN_PARAM = "gametoken";
    private static final String USER_PARAM = "user";
    private static final String TIMEZONE_PARAM = "timezone";

    /**
     * With zero retries Volley makes a single attempt per request, which fails as a timeout after
     * TIMEOUT_LIMIT_IN_MS (15 s).
     */
    private static final int RETRY_LIMIT = 0;
    private static final int BACKOFF_MULTIPLIER = 0;
    private static final String AUTH_TOKEN = "Basic <BASIC_AUTH_CREDENTIALS>";

    /**
     * Static, so one precheck instance serves every GameBoxMessages object.
     */
    private static final GameBoxWebRequestPreCheck requestPreCheck = new GameBoxWebRequestPreCheck();

    /**
     * Answers through listener in one of three ways: GENERAL_ERROR for a null token or id,
     * NO_CONNECTION when offline, or the aggregated outcome once both web requests have finished.
     */
    public void requestMessages(String appGameToken, String raveId, MessagesResponseListener listener) {
        SdkGameBoxLog.debug(TAG, "Requesting GameBox messages");
        boolean requestIsInvalid = gameTokenOrRaveIdAreInvalid(appGameToken, raveId);
        if (requestIsInvalid) {
            listener.receiveErrorMessagesResponse(GameBoxError.GENERAL_ERROR);
            return;
        }
        makeSureOnlyValidRequestsAreSentOut(appGameToken, raveId, listener);
    }

    /**
     * The token is checked before the id, so when both are null only the token failure is logged.
     * An empty string passes this check.
     */
    private boolean gameTokenOrRaveIdAreInvalid(String appGameToken, String raveId) {
        boolean requestIsInvalid = false;
        if (appGameToken == null) {
            SdkGameBoxLog.exception(TAG, "The gameToken passed in to the messages request was null, so a general error will " +
                    "be returned immediately");
            requestIsInvalid = true;
        }
        else if (raveId == null) {
            SdkGameBoxLog.exception(TAG, "The rave id passed in to the messages request was null, so a general error will " +
                    "be returned immediately");
            requestIsInvalid = true;
        }
        return requestIsInvalid;
    }

    private void makeSureOnlyValidRequestsAreSentOut(String appGameToken, String raveId, MessagesResponseListener listener) {
        if (requestPreCheck.noInternetConnection()) {
            SdkGameBoxLog.exception(TAG, "There wasn't an internet connection at the time of the messages request, so a " +
                    "no connection error will be returned immediately");
            listener.receiveErrorMessagesResponse(GameBoxError.NO_CONNECTION);
        }
        else {
            requestMessagesUsingValidIdentifiers(appGameToken, raveId, listener);
        }
    }

    private void requestMessagesUsingValidIdentifiers(String appGameToken, String raveId, MessagesResponseListener listener) {
        SdkGameBoxLog.debug(TAG, "Making a request for GameBox messages with validated request parameters");
        // Every KindOfMessage value becomes an expected payload, so the listener is not called
        // until each kind has delivered messages or an error.
        GameBoxMessage.KindOfMessage[] kindOfMessagePayloads = GameBoxMessage.KindOfMessage.values();
        MessagesResponsesAggregator aggregator = new MessagesResponsesAggregator(listener, kindOfMessagePayloads);
        // Each request gets its own flag, so its MessagesResponses handles only the first success
        // or error callback for that request.
        AtomicBoolean segmentedResultSent = new AtomicBoolean(false);
        AtomicBoolean directResultSent = new AtomicBoolean(false);
        MessagesResponses segmentedMessagesResponse = new MessagesResponses(aggregator, GameBoxMessage.KindOfMessage.SEGMENTED, segmentedResultSent);
        MessagesResponses directMessagesResponse = new MessagesResponses(aggregator, GameBoxMessage.KindOfMessage.DIRECT, directResultSent);
        SdkGameBoxLog.debug(TAG, "Building the URL for requesting SEGMENTED GameBox messages");
        String segmentedMessagesRequestUrl = appendMessagesRequestParametersTo(SEGMENTED_MESSAGES_PATH, appGameToken, raveId);
        SdkGameBoxLog.debug(TAG, "Building the URL for requesting DIRECT GameBox messages");
        String directMessagesRequestUrl = appendMessagesRequestParametersTo(DIRECT_MESSAGES_PATH, appGameToken, raveId);
        SdkGameBoxLog.debug(TAG, "Starting a web request for SEGMENTED GameBox messages");
        // Both requests are queued before either can answer, and their replies may arrive in any
        // order; the aggregator handles either order.
        startRetrievingMessagesFromUrl(segmentedMessagesRequestUrl, segmentedMessagesResponse);
        SdkGameBoxLog.debug(TAG, "Starting a web request for DIRECT GameBox messages");
        startRetrievingMessagesFromUrl(directMessagesRequestUrl, directMessagesResponse);
    }

    /**
     * Builds base?gametoken=T&user=U:raveid&timezone=Z, where Z is the device's default time zone
     * ID. For token abc, id 42 and zone Europe/Paris it yields
     * base?gametoken=abc&user=42:raveid&timezone=Europe/Paris.
     */
    private String appendMessagesRequestParametersTo(String baseMessagesUrl, String appGameToken, String raveId) {
        String messagesRequestUrlWithoutTimeZone = String.format("%s?%s=%s&%s=%s",
                baseMessagesUrl, GAME_TOKEN_PARAM, appGameToken, USER_PARAM, createUserIdParameter(raveId));
        String messagesRequestUrl = String.format("%s&%s=%s", messagesRequestUrlWithoutTimeZone, TIMEZONE_PARAM, TimeZone.getDefault().getID());
        return messagesRequestUrl;
    }

    private String createUserIdParameter(String raveId) {
        return raveId + ":raveid";
    }

    private void startRetrievingMessagesFromUrl(String messagesRequestUrl, MessagesResponses messageResponses) {
        // MessagesResponses supplies both onResponse and onErrorResponse for this request, and
        // AUTH_TOKEN is handed to AuthHeaderStringRequest with the GET method and the URL.
        AuthHeaderStringRequest messagesRequest = new AuthHeaderStringRequest(Request.Method.GET, messagesRequestUrl, messageResponses, AUTH_TOKEN);
        messagesRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LIMIT_IN_MS, RETRY_LIMIT, BACKOFF_MULTIPLIER));
        // Adding the request to the shared queue starts it asynchronously, so this method returns
        // before any reply arrives.
        GameBoxRequestQueue.GetInstance().add(messagesRequest);
    }

}
