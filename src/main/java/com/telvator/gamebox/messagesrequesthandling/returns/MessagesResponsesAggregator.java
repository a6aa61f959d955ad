/*
 * Collects the results of the per-kind message requests and calls the listener once every expected
 * kind has reported either messages or an error. Each payload that arrives is filtered down to
 * complete messages and appended to a running array, while errors are queued. Both paths remove
 * the kind from the pending set. When that set empties, any timeout is reported once to analytics.
 * The listener then gets the combined messages if at least one kind supplied a non-null array;
 * otherwise it gets a single error chosen by priority. The two receive methods are synchronized
 * because they share this state.
 */
package com.telvator.gamebox.messagesrequesthandling.returns;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.responselisteners.MessagesResponseListener;
import com.telvator.gamebox.messagesrequesthandling.GameBoxMessages;
import com.telvator.gamebox.utility.SdkGameBoxLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

public class MessagesResponsesAggregator {

    private static final String TAG = MessagesResponsesAggregator.class.getSimpleName();

    /**
     * Keys and fixed values for the analytics event sent when a request timed out.
     */
    private static final String TIMEOUT_KEY = "timeOutSeconds";
    private static final String ENDPOINT_KEY = "endpoint";
    private static final String MESSAGE_KEY = "message";
    private static final String ERROR_EVENT_NAME = "gameboxError";
    private static final String SEGMENTED_LOG_NAME = "messages";
    private static final String DIRECT_LOG_NAME = "direct_messages";
    private static final String UNKNOWN_PAYLOAD_LOG_NAME = "unknown_payload_type";
    
    private static final String TIMEOUT_MESSAGE = "gamebox timed out";

    private MessagesResponseListener responseReceiver;
    /**
     * Replaced by a longer copy on each payload. It starts empty, so a valid but empty result
     * still hands the listener an array.
     */
    private GameBoxMessage[] aggregatedMessages = new GameBoxMessage[0];
    private LinkedList<GameBoxMessagesErrorResponse> responseErrors = new LinkedList<GameBoxMessagesErrorResponse>();
    /**
     * A set, so duplicate expected kinds collapse to one entry, and a kind reported twice is
     * removed only once.
     */
    private HashSet<GameBoxMessage.KindOfMessage> payloadsLeftToReceive = new HashSet<GameBoxMessage.KindOfMessage>();
    /**
     * Cleared by any non-null payload, even one that filters down to nothing, such as the empty
     * list from a 404.
     */
    private boolean noValidResponses = true;

    public MessagesResponsesAggregator(MessagesResponseListener responseReceiver, GameBoxMessage.KindOfMessage[] expectedPayloadTypes) {
        this.responseReceiver = responseReceiver;
        Collections.addAll(payloadsLeftToReceive, expectedPayloadTypes);
    }

    /**
     * A null array removes the kind from the pending set but leaves noValidResponses unchanged. It
     * counts toward completion without counting as success.
     */
    public synchronized void receiveMessagePayload(GameBoxMessage[] messagesPayload, GameBoxMessage.KindOfMessage kindOfMessages) {
        SdkGameBoxLog.debug(TAG, "Received " + kindOfMessages.toString() + " messages");
        // Removed before the null check, so every arrival, null or not, counts toward completion.
        payloadsLeftToReceive.remove(kindOfMessages);
        if (messagesPayload == null) {
            SdkGameBoxLog.exception(TAG, "The array of " + kindOfMessages + " messages was null");
        }
        else {
            GameBoxMessage[] filteredValidMessages = filterOutInvalidMessages(messagesPayload);
            aggregatedMessages = combineMessages(aggregatedMessages, filteredValidMessages);
            noValidResponses = false;
        }
        boolean allPayloadsHaveBeenReceived = readyToReturnResults();
        if (allPayloadsHaveBeenReceived) {
            returnResultsOfRequest();
        }
    }

    /**
     * An error never clears noValidResponses. If another kind supplies messages, the listener gets
     * those messages, and this error only affects timeout reporting.
     */
    public synchronized void receiveResponseError(GameBoxMessagesErrorResponse errorResponse) {
        logError(errorResponse);
        payloadsLeftToReceive.remove(errorResponse.payloadType);
        responseErrors.add(errorResponse);
        boolean allPayloadsHaveBeenReceived = readyToReturnResults();
        if (allPayloadsHaveBeenReceived) {
            returnResultsOfRequest();
        }
    }

    private void logError(GameBoxMessagesErrorResponse errorResponse) {
        String errorMessage;
        // Volley errors get a fixed message. Other exceptions, such as a JSON parse failure, have
        // their own message logged.
        if (errorResponse.error instanceof VolleyError) {
            errorMessage = "Received a volley error for " + errorResponse.payloadType + " messages";
        }
        else {
            errorMessage = "Received error: " + errorResponse.error.getMessage() + ", for " + errorResponse.payloadType + " messages";
        }
        SdkGameBoxLog.exception(TAG, errorMessage);
    }

    /**
     * Keeps only messages with a non-null id, contents and actions, in their original order. For
     * example, three messages where one lacks actions become two.
     */
    private GameBoxMessage[] filterOutInvalidMessages(GameBoxMessage[] messagesFromResponse) {
        SdkGameBoxLog.debug(TAG, "Filtering out any invalid messages");
        LinkedList<GameBoxMessage> validMessages = new LinkedList<GameBoxMessage>();
        for (GameBoxMessage message : messagesFromResponse) {
            if (message.messageId != null && message.messageContents != null && message.messageActions != null) {
                validMessages.add(message);
            }
        }
        GameBoxMessage[] filteredMessages = new GameBoxMessage[validMessages.size()];
        validMessages.toArray(filteredMessages);
        return filteredMessages;
    }

    /**
     * Existing messages come first, so the final order follows arrival, not kind: the messages
     * from whichever request answered first lead.
     */
    private GameBoxMessage[] combineMessages(GameBoxMessage[] existingMessages, GameBoxMessage[] newResponseMessages) {
        SdkGameBoxLog.debug(TAG, "Combining new messages with previously received messages");
        GameBoxMessage[] combinedMessages = new GameBoxMessage[existingMessages.length + newResponseMessages.length];
        System.arraycopy(existingMessages, 0, combinedMessages, 0, existingMessages.length);
        System.arraycopy(newResponseMessages, 0, combinedMessages, existingMessages.length, newResponseMessages.length);
        return combinedMessages;
    }

    /**
     * Completion is checked only after a receive call, never at construction.
     */
    private boolean readyToReturnResults() {
        return payloadsLeftToReceive.isEmpty();
    }

    private void returnResultsOfRequest() {
        SdkGameBoxLog.debug(TAG, "Processing aggregated results");
        // The timeout report runs before the outcome is chosen, so it is sent even when valid
        // messages are returned.
        logFirstTimeoutErrorIfAny();
        if (noValidResponses) {
            sendErrorMessageToListener();
        }
        else {
            responseReceiver.receiveValidMessagesResponse(aggregatedMessages);
        }
    }

    private void sendErrorMessageToListener() {
        SdkGameBoxLog.debug(TAG, "Only errors were returned, returning the error with highest priority");
        // Starts at GENERAL_ERROR, which is kept when no error is a connection or timeout failure,
        // such as a JSON parse error or an HTTP 500.
        GameBoxError finalGameBoxError = GameBoxError.GENERAL_ERROR;
        for (GameBoxMessagesErrorResponse errorResponse : responseErrors) {
            if (errorResponse.error instanceof NoConnectionError) {
                finalGameBoxError = highestPriorityErrorBetween(finalGameBoxError, GameBoxError.NO_CONNECTION);
            }
            else if (isTimeoutError(errorResponse.error)) {
                finalGameBoxError = highestPriorityErrorBetween(finalGameBoxError, GameBoxError.TIMEOUT);
            }
        }
        // Reached when every kind sent a null array and no errors; the listener still gets
        // GENERAL_ERROR.
        boolean noErrors = responseErrors.size() == 0;
        if (noErrors) {
            SdkGameBoxLog.exception(TAG, "The messages responses were neither valid or errors");
        }
        responseReceiver.receiveErrorMessagesResponse(finalGameBoxError);
    }

    /**
     * Ranks NO_CONNECTION above INVALID_ACTION, then TIMEOUT, then ACTION_REPORTING_ORDER, then
     * GENERAL_ERROR, so folding over the error list keeps the highest seen. For example, a TIMEOUT
     * for one kind and NO_CONNECTION for the other gives NO_CONNECTION in either arrival order.
     */
    private GameBoxError highestPriorityErrorBetween(GameBoxError firstError, GameBoxError secondError) {
        GameBoxError highestPriorityError;
        if (firstError == GameBoxError.NO_CONNECTION || secondError == GameBoxError.NO_CONNECTION) {
            highestPriorityError = GameBoxError.NO_CONNECTION;
        }
        else if (firstError == GameBoxError.INVALID_ACTION || secondError == GameBoxError.INVALID_ACTION) {
            highestPriorityError = GameBoxError.INVALID_ACTION;
        }
        else if (firstError == GameBoxError.TIMEOUT || secondError == GameBoxError.TIMEOUT) {
            highestPriorityError = GameBoxError.TIMEOUT;
        }
        else if (firstError == GameBoxError.ACTION_REPORTING_ORDER || secondError == GameBoxError.ACTION_REPORTING_ORDER) {
            highestPriorityError = GameBoxError.ACTION_REPORTING_ORDER;
        }
        else {
            highestPriorityError = GameBoxError.GENERAL_ERROR;
        }
        return highestPriorityError;
    }

    /**
     * Sends at most one analytics event per completed request: it reports the first timed-out kind
     * in arrival order, even if both kinds timed out.
     */
    private void logFirstTimeoutErrorIfAny() {
        for (GameBoxMessagesErrorResponse response : responseErrors) {
            if (isTimeoutError(response.error)) {
                Hashtable<String, Object> eventAttributesForVolleyTimeout = new Hashtable<>();
                String logName = convertPayloadTypeToLoggableName(response.payloadType);
                eventAttributesForVolleyTimeout.put(ENDPOINT_KEY, logName);
                // Integer division turns the 15000 ms limit into 15 seconds.
                eventAttributesForVolleyTimeout.put(TIMEOUT_KEY, GameBoxMessages.TIMEOUT_LIMIT_IN_MS / 1000);
                eventAttributesForVolleyTimeout.put(MESSAGE_KEY, TIMEOUT_MESSAGE);
                bfgReporting.sharedInstance().logGenericError(ERROR_EVENT_NAME, eventAttributesForVolleyTimeout);
                SdkGameBoxLog.debug(TAG, "Logging that at least one timeout occurred, which was the " + response.payloadType + " messages payload");
                break;
            }
        }
    }

    private boolean isTimeoutError(Exception caughtException) {
        // Counts both Volley's own timeout and GameBoxTimeoutException as timeouts, for both
        // priority and reporting.
        return caughtException instanceof TimeoutError || caughtException instanceof GameBoxTimeoutException;
    }

    /**
     * Maps a kind to the endpoint name used in the analytics event. Any kind other than SEGMENTED
     * and DIRECT gets the unknown name and is logged as an exception.
     */
    private String convertPayloadTypeToLoggableName(GameBoxMessage.KindOfMessage payloadType) {
        String payloadLogName;
        switch (payloadType) {
            case SEGMENTED:
                payloadLogName = SEGMENTED_LOG_NAME;
                break;
            case DIRECT:
                payloadLogName = DIRECT_LOG_NAME;
                break;
            default:
                SdkGameBoxLog.exception(TAG, "The " + payloadType + " messages payload being logged doesn't have a log name");
                payloadLogName = UNKNOWN_PAYLOAD_LOG_NAME;
        }
        return payloadLogName;
    }

}
