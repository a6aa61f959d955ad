/*
 * Reports a user's action on a GameBox message in two ways: a market tracking event sent through
 * bfgReporting and a POST to the GameBox message-actions service. reportMessageAction checks the
 * identifiers and that the action's id belongs to the message; if a check fails, it answers the
 * listener at once with an error. Otherwise it logs the tracking event first and then queues the
 * POST. The POST's outcome reaches the listener through GameBoxReportingResponse, which shares an
 * AtomicBoolean created fresh for each request.
 */
package com.telvator.gamebox.messagesreporting;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.telvator.bfglib.bfgreporting.bfgMktTrackingEventParams;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgAppUtils;
import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.messages.actions.MessageAction;
import com.telvator.gamebox.core.messages.contents.MessageContent;
import com.telvator.gamebox.core.responselisteners.ReportResponseListener;
import com.telvator.gamebox.utility.AuthHeaderStringRequest;
import com.telvator.gamebox.utility.GameBoxWebRequestPreCheck;
import com.telvator.gamebox.utility.SdkGameBoxLog;
import com.telvator.gamebox.webrequests.GameBoxRequestQueue;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessagesReporter
{
    private static final String TAG = MessagesReporter.class.getSimpleName();

    /**
     * Compared with compareTo results, where 0 means the two strings are equal.
     */
    private static final short ARE_EQUAL = 0;
    /**
     * Written into the tracking params' shown or clicked field as a flag.
     */
    private static final short IS_TRUE = 1;

    private static final String NO_ENGLISH_HEADER = "NO_ENGLISH_HEADER";
    private static final String SKU_NOT_FOUND = "NOT FOUND";

    private static final String ENGLISH_LANGUAGE_CODE = "en";

    private static final String ACTION_ID_KEY = "actionId";
    private static final String ACTION_TYPE_KEY = "actiontype";
    private static final String SKU_KEY = "sku";
    private static final String MESSAGE_HEADER_KEY = "header";

    private static final String GAMEBOX_CHANNEL_SOURCE = "gamebox";
    private static final String GAMEBOX_EVENT_NAME = "gamebox";

    private static final String GAMEBOX_REPORTING_URL = "https://api.reporting.example/gamebox/v1/messageactions/";

    private static final String GAME_TOKEN_PARAM = "gametoken";
    private static final String USER_PARAM = "user";
    private static final String TIMEZONE_PARAM = "timezone";

    /**
     * With RETRY_LIMIT 0 the request is tried once and fails after 15 seconds; the zero multiplier
     * leaves no backoff to grow.
     */
    private static final int TIMEOUT_LIMIT_IN_MS = 15000;
    private static final int RETRY_LIMIT = 0;
    private static final int BACKOFF_MULTIPLIER = 0;

    private static final GameBoxWebRequestPreCheck requestPreCheck = new GameBoxWebRequestPreCheck();

    private static final String AUTH_TOKEN = "Basic AUTH_TOKEN_PLACEHOLDER";

    private static final String SDK_UTIL_AMAZON_NAME = "amazon";
    private static final String GAMEBOX_SKU_GOOGLE_NAME = "play";

    public void reportMessageAction(@NonNull String gameToken, @NonNull String raveId, @NonNull GameBoxMessage message, @NonNull MessageAction action, @NonNull ReportResponseListener responseReceiver)
    {
        SdkGameBoxLog.debug(TAG, "Reporting a GameBox message action of type=" + action.type);

        // The checks run in this order, and each failure calls the listener synchronously without
        // sending anything. An invalid gameToken or raveId gives GENERAL_ERROR. A null action id,
        // or an id not among the message's actions, gives INVALID_ACTION.
        if(requestPreCheck.eitherIdentifierIsInvalid(gameToken, raveId)) {
            SdkGameBoxLog.exception(TAG, "Either the rave id or gameToken passed in to the report action request was null, so a general error will be returned immediately");
            responseReceiver.receiveErrorResponse(GameBoxError.GENERAL_ERROR);
        } else if(action.actionId == null) {
            SdkGameBoxLog.exception(TAG, "The id of the action passed in to the report action request was null, so an invalid action error will be returned immediately");
            responseReceiver.receiveErrorResponse(GameBoxError.INVALID_ACTION);
        } else if (pullOutMessageActionWithIdFrom(message, action.actionId) == null) {
            SdkGameBoxLog.exception(TAG, "The action passed in to the report action request was not an action of the passed in message, so an invalid action error will be returned immediately");
            responseReceiver.receiveErrorResponse(GameBoxError.INVALID_ACTION);
        } else {
            reportMessageActionUsingValidIdentifiers(gameToken, raveId, message, action, responseReceiver);
        }
    }

    private void reportMessageActionUsingValidIdentifiers(String gameToken, String raveId, GameBoxMessage message, MessageAction action, ReportResponseListener responseReceiver)
    {
        SdkGameBoxLog.debug(TAG, "Reporting a GameBox message action with validated request parameters and type=" + action.type);

        if(action == null) {
            indicateNoSuchActionInMessage(action, message.messageId, responseReceiver);
        } else {
            // Tracking is logged before the service request is queued, and it is logged however
            // that request later ends.
            logActionToMarketTracking(message, action);
            reportActionToGameBoxService(gameToken, raveId, action, responseReceiver);
        }
    }

    private void logActionToMarketTracking(GameBoxMessage message, MessageAction action)
    {
        SdkGameBoxLog.debug(TAG, "Making a web request to log the action with id=" + action.actionId + " and type=" + action.type);

        String header = pullOutHeaderFrom(message);

        bfgMktTrackingEventParams eventParams = createActionEventParams(message.messageId, action, header);

        SdkGameBoxLog.debug(TAG, "Starting a web request to log the action with id=" + action.actionId + " and type=" + action.type);
        bfgReporting.sharedInstance().logTracking(eventParams);
    }

    private void reportActionToGameBoxService(String gameToken, String raveId, MessageAction action,
                                              ReportResponseListener responseReceiver)
    {
        SdkGameBoxLog.debug(TAG, "Making a web request to report the GameBox message action with id=" + action.actionId + " and type=" + action.type);

        // A new flag for each request, so the one-result gate covers this request only.
        AtomicBoolean resultAlreadySent = new AtomicBoolean(false);
        GameBoxReportingResponse responseListener = new GameBoxReportingResponse(responseReceiver, action, resultAlreadySent);

        // Example: actionId "a1", gameToken "g", raveId "r" and a default time zone of "UTC" give
        // the base URL + "a1?gametoken=g&user=r:raveid&timezone=UTC".
        String fullAPIUrlWithRequestParams = appendReportActionRequestParametersTo(GAMEBOX_REPORTING_URL + action.actionId, gameToken, raveId);
        Request stringRequest = new AuthHeaderStringRequest(Request.Method.POST, fullAPIUrlWithRequestParams, responseListener, AUTH_TOKEN);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LIMIT_IN_MS, RETRY_LIMIT, BACKOFF_MULTIPLIER));

        SdkGameBoxLog.debug(TAG, "Starting a web request reporting a GameBox message action with id=" + action.actionId + " and type=" + action.type);
        // The request is only queued here, so the method returns before any response arrives and
        // the listener is called later.
        GameBoxRequestQueue.GetInstance().add(stringRequest);
    }

    private void indicateNoSuchActionInMessage(MessageAction action, String messageId, ReportResponseListener responseReceiver)
    {
        // Concatenates the action object itself, so the log shows its toString form rather than an
        // id.
        String errorString = "An action with id=" + action + " was not found in message " + messageId;
        SdkGameBoxLog.exception(TAG, errorString);
        responseReceiver.receiveErrorResponse(GameBoxError.INVALID_ACTION);
    }

    private MessageAction pullOutMessageActionWithIdFrom(GameBoxMessage message, String actionId)
    {
        // Linear scan with an exact, case-sensitive match; the first action with the id wins, and
        // null means the id is absent.
        for(MessageAction action : message.messageActions) {
            if(action.actionId.compareTo(actionId) == ARE_EQUAL) {
                return action;
            }
        }

        return null;
    }

    private String pullOutHeaderFrom(GameBoxMessage message)
    {
        // Takes the header of the first content whose language code is exactly "en"; a code such
        // as "EN" or "en-US" does not match and yields NO_ENGLISH_HEADER.
        for(MessageContent content : message.messageContents) {
            if(content.languageCode.compareTo(ENGLISH_LANGUAGE_CODE) == ARE_EQUAL) {
                return content.header;
            }
        }

        return NO_ENGLISH_HEADER;
    }

    private bfgMktTrackingEventParams createActionEventParams(@NonNull String messageId,
                                                              @NonNull MessageAction action, String header)
    {
        SdkGameBoxLog.debug(TAG, "Creating event parameters for logging the action with id=" + action.actionId + " and type=" + action.type);

        bfgMktTrackingEventParams eventParams = new bfgMktTrackingEventParams(messageId);
        eventParams.channelSource = GAMEBOX_CHANNEL_SOURCE;

        // IMPRESSION and OPEN count as shown; every other type counts as a click and stores the
        // action id as the hotspot transition id.
        if((action.type == GameBoxMessage.ActionType.IMPRESSION) || (action.type == GameBoxMessage.ActionType.OPEN)) {
            eventParams.shown = IS_TRUE;
        } else { //Other action types are clicks, tracked with the action id
            eventParams.clicked = IS_TRUE;
            eventParams.hotspotTransitionId = action.actionId;
        }

        eventParams.eventName = GAMEBOX_EVENT_NAME;
        eventParams.eventData = createMessageActionEventData(action, header);

        return eventParams;
    }

    private Hashtable<String, Object> createMessageActionEventData(@NonNull MessageAction action, String header)
    {
        Hashtable<String, Object> actionData = new Hashtable<>();

        actionData.put(ACTION_ID_KEY, action.actionId);
        // Stored here as the enum's string form, unlike the error event in
        // GameBoxReportingResponse, which stores the enum itself.
        actionData.put(ACTION_TYPE_KEY, action.type.toString());

        // Only purchase triggers carry a SKU. The store name is used as the lookup key only when
        // it equals "amazon" ignoring case, and then it is used exactly as returned, so "AMAZON"
        // looks up the key "AMAZON". Any other name, such as "google", looks up "play". A missing
        // entry is recorded as "NOT FOUND".
        if(action.type == GameBoxMessage.ActionType.TRIGGER_PURCHASE) {
            String sdkUtilStoreName = bfgAppUtils.getAppStoreName();
            String storeNameForProduct = sdkUtilStoreName;

            if(sdkUtilStoreName.compareToIgnoreCase(SDK_UTIL_AMAZON_NAME) != ARE_EQUAL) {
                storeNameForProduct = GAMEBOX_SKU_GOOGLE_NAME;
            }

            String sku = action.sku.get(storeNameForProduct);

            if(sku == null) {
                sku = SKU_NOT_FOUND;
            }

            actionData.put(SKU_KEY, sku);
        }

        // Hashtable rejects null values, so a content whose header is null leaves the key out
        // instead of throwing.
        if(header != null) {
            actionData.put(MESSAGE_HEADER_KEY, header);
        }

        return actionData;
    }

    private static String appendReportActionRequestParametersTo(String apiWithoutParameters, String gameToken, String raveId)
    {
        SdkGameBoxLog.debug(TAG, "Building URL for reporting a GameBox message action");

        // All values are inserted as given, without URL encoding.
        return String.format("%s?%s=%s&%s=%s&%s=%s",
            apiWithoutParameters,
            GAME_TOKEN_PARAM,   gameToken,
            USER_PARAM,         createUserIdParameter(raveId),
            TIMEZONE_PARAM,     TimeZone.getDefault().getID());
    }

    private static String createUserIdParameter(String raveId)
    {
        // Example: "r" becomes "r:raveid".
        return raveId + ":raveid";
    }
}
