/*
 * Turns the outcome of one message-action report request into a single callback on a
 * ReportResponseListener. Volley calls onResponse or onErrorResponse, and both first claim the
 * shared AtomicBoolean, so only the first result reaches the listener and any later one is just
 * logged. Errors are sorted into no connection, HTTP status, timeout or unrecognized. The helper
 * for each case stores a GameBoxError in a field, which processErrorResponse then hands to the
 * listener. A 400 whose body carries the out-of-order marker is also sent to bfgReporting as a
 * generic error event.
 */
package com.telvator.gamebox.messagesreporting;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.messages.actions.MessageAction;
import com.telvator.gamebox.core.responselisteners.ReportResponseListener;
import com.telvator.gamebox.utility.Responses;
import com.telvator.gamebox.utility.SdkGameBoxLog;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.Charsets;

class GameBoxReportingResponse implements Responses
{
    private static final String TAG = GameBoxReportingResponse.class.getSimpleName();

    private static final String OUT_OF_ORDER_MESSAGE = "Action out of order";
    private static final String CONSOLE_LOG_DEFAULT_REPORT = "Error not recognized as any currently checked errors.";

    /**
     * Matched as a plain substring of the 400 body, quotes included, so the same JSON pair written
     * with different spacing does not match and ends as GENERAL_ERROR.
     */
    private static final String ERROR_OUT_OF_ORDER_BODY = "\"error\":\"INVALID_REQUEST##Invalid message action for current user state\"";

    private static final String ERROR_EVENT_NAME = "gameboxError";
    private static final String MESSAGE_KEY = "message";
    private static final String MESSAGE_ACTION_ENDPOINT = "messageactions";
    private static final String ENDPOINT_KEY = "endpoint";
    private static final String ACTION_ID_KEY = "messageActionId";
    private static final String ACTION_TYPE_KEY = "actionType";

    private ReportResponseListener responseReceiver;
    /**
     * Scratch result for processErrorResponse: it is reset to GENERAL_ERROR at the start,
     * overwritten by whichever classifying helper runs, and read once when the listener is called.
     */
    private GameBoxError errorToPassBack;
    private MessageAction actionBeingReported;

    // Shared with the request so that only the first result (response or timeout) is delivered
    private AtomicBoolean resultAlreadySent;

    GameBoxReportingResponse(ReportResponseListener responseReceiver, MessageAction actionBeingReported, AtomicBoolean resultAlreadySent)
    {
        this.responseReceiver = responseReceiver;
        this.actionBeingReported = actionBeingReported;
        this.resultAlreadySent = resultAlreadySent;
    }

    /**
     * On success, receiveValidResponse is called only if this call wins the flag; the response
     * text itself is never read.
     */
    @Override
    public void onResponse(String response)
    {
        SdkGameBoxLog.debug(TAG, "Received valid web response for action with id=" + actionBeingReported.actionId + " and type=" + actionBeingReported.type);

        if(responseNotYetAtomicallyReceived()) {
            responseReceiver.receiveValidResponse();
        } else {
            SdkGameBoxLog.debug(TAG, "Timeout already occurred, so nothing happens with the valid response for action with id=" + actionBeingReported.actionId + " and type=" + actionBeingReported.type);
        }
    }

    /**
     * Uses the same gate as onResponse, so a success and an error for one request can never both
     * reach the listener.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        SdkGameBoxLog.debug(TAG, "Received error web response for action with id=" + actionBeingReported.actionId + "and type=" + actionBeingReported.type);

        if(responseNotYetAtomicallyReceived()) {
            processErrorResponse(error);
        } else {
            SdkGameBoxLog.debug(TAG, "Timeout already occurred, so nothing happens with the error response for action with id=" + actionBeingReported.actionId + " and type=" + actionBeingReported.type);
        }
    }

    /**
     * compareAndSet(false, true) succeeds for just one caller: the first call flips the flag and
     * returns true, and every later call returns false.
     */
    private boolean responseNotYetAtomicallyReceived()
    {
        return resultAlreadySent.compareAndSet(false, true);
    }

    private void processErrorResponse(VolleyError error)
    {
        // Default kept for errors the checks below don't classify, such as a non-400 status or an
        // unrecognized VolleyError.
        errorToPassBack = GameBoxError.GENERAL_ERROR;
        String message;

        SdkGameBoxLog.debug(TAG, "Processing the error web response for action with id=" + actionBeingReported.actionId + " and type=" + actionBeingReported.type);

        // The order decides the category: NoConnectionError is matched first, then any error
        // carrying a networkResponse is judged by its status code, so the TimeoutError branch is
        // reached only when no response arrived.
        if(error instanceof NoConnectionError) {
            message = prepareToRespondWithNoConnection();
        } else if (error.networkResponse != null) {
            message = processNetworkErrorResponse(error);
        } else if (error instanceof TimeoutError) {
            message = prepareToRespondWithTimeout();
        } else {
            message = CONSOLE_LOG_DEFAULT_REPORT;
        }

        SdkGameBoxLog.exception(TAG, message);
        // The branch above must have set errorToPassBack before this call.
        responseReceiver.receiveErrorResponse(errorToPassBack);
    }

    private String prepareToRespondWithNoConnection()
    {
        errorToPassBack = GameBoxError.NO_CONNECTION;
        return "Lost connection while reporting the message action with id=" + actionBeingReported.actionId + " and type=" + actionBeingReported.type;
    }

    private String processNetworkErrorResponse(VolleyError error)
    {
        // Example: status 400 with the marker in the body gives ACTION_REPORTING_ORDER and one
        // error event; any other 400 gives GENERAL_ERROR; status 500 keeps GENERAL_ERROR and logs
        // the text ending "Status code was 500".
        int statusCode = error.networkResponse.statusCode;
        byte[] responseData = error.networkResponse.data;
        String message;

        if(statusCode == 400) {

            String responseBody = parseBodyToString(responseData);

            if(responseBody.contains(ERROR_OUT_OF_ORDER_BODY)) {
                errorToPassBack = GameBoxError.ACTION_REPORTING_ORDER;
                logActionReportedOutOfOrder(actionBeingReported.actionId, actionBeingReported.type);
                message = actionBeingReported.type.toString() + " message action " + actionBeingReported.actionId + " was reported out of the expected order for reporting message actions";
            } else {
                errorToPassBack = GameBoxError.GENERAL_ERROR;
                message = "Bad request involving the message action with id " + actionBeingReported.actionId + " and action type " + actionBeingReported.type;
            }
        } else {
            message = CONSOLE_LOG_DEFAULT_REPORT + " Status code was " + statusCode;
        }

        return message;
    }

    private String prepareToRespondWithTimeout()
    {
        errorToPassBack = GameBoxError.TIMEOUT;
        return "A timeout occurred for the message action with id " + actionBeingReported.actionId + " and action type " + actionBeingReported.type;
    }

    private String parseBodyToString(byte[] bodyBytes)
    {
        // Decodes the raw response bytes as UTF-8 so that the marker search runs on text.
        return new String(bodyBytes, Charsets.UTF_8);
    }

    /**
     * The event goes through the bfgReporting singleton, and nothing it returns affects what the
     * listener receives.
     */
    private void logActionReportedOutOfOrder(String actionId, GameBoxMessage.ActionType type)
    {
        SdkGameBoxLog.debug(TAG, "Starting a web request to log the action out of order error for action with id=" + actionBeingReported.actionId + " and type=" + actionBeingReported.type);

        Hashtable<String, Object> eventData = createEventDataWithCommonActionReportErrorParams(actionId, type);
        eventData.put(MESSAGE_KEY, OUT_OF_ORDER_MESSAGE);

        bfgReporting.sharedInstance().logGenericError(ERROR_EVENT_NAME, eventData);
    }

    /**
     * Fills the fields shared by action-report error events: the fixed endpoint name, the action
     * id and the ActionType object itself rather than its string. The caller adds the message
     * text.
     */
    private Hashtable<String, Object> createEventDataWithCommonActionReportErrorParams(String actionId, GameBoxMessage.ActionType type)
    {
        SdkGameBoxLog.debug(TAG, "Creating event params for the web request to log the action out of order error for action with id=" + actionBeingReported.actionId + " and type=" + actionBeingReported.type);

        Hashtable<String, Object> eventData = new Hashtable<>();
        eventData.put(ENDPOINT_KEY, MESSAGE_ACTION_ENDPOINT);
        eventData.put(ACTION_ID_KEY, actionId);
        eventData.put(ACTION_TYPE_KEY, type);

        return eventData;
    }
}
