/*
 * Handles the outcome of one messages web request for a single message kind and forwards at most
 * one result to the shared aggregator. A shared AtomicBoolean lets only the first callback
 * through, so a later success or error is logged and dropped. A body is parsed into GameBoxMessage
 * objects, and a 404 is treated as a valid empty list. Parse failures and other errors are wrapped
 * in GameBoxMessagesErrorResponse.
 */
package com.telvator.gamebox.messagesrequesthandling.responses;

import com.android.volley.VolleyError;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.messagesrequesthandling.returns.GameBoxMessagesErrorResponse;
import com.telvator.gamebox.messagesrequesthandling.returns.MessagesResponsesAggregator;
import com.telvator.gamebox.utility.JsonMessagesParser;
import com.telvator.gamebox.utility.Responses;
import com.telvator.gamebox.utility.SdkGameBoxLog;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.atomic.AtomicBoolean;

public class MessagesResponses implements Responses {

    private static final String TAG = MessagesResponses.class.getSimpleName();

    private static final short NO_ELEMENTS = 0;
    /**
     * A 404 from the endpoint is read as an empty message list, not as a failure.
     */
    private static final short VALID_EMPTY_RESPONSE_STATUS = 404;
    private static final JsonMessagesParser jsonMessagesParser = new JsonMessagesParser();

    private MessagesResponsesAggregator messagesResponsesAggregator;
    private GameBoxMessage.KindOfMessage messagePayloadType;
    /**
     * Created by the caller for this one request. The first callback to run sets it to true.
     */
    private AtomicBoolean resultAlreadySent;

    public MessagesResponses(MessagesResponsesAggregator messagesResponsesAggregator, GameBoxMessage.KindOfMessage messagePayloadType,
                             AtomicBoolean resultAlreadySent) {
        this.messagesResponsesAggregator = messagesResponsesAggregator;
        this.messagePayloadType = messagePayloadType;
        this.resultAlreadySent = resultAlreadySent;
    }

    /**
     * Only JsonSyntaxException is caught; in that case the aggregator records an error for this
     * kind instead of messages. Other exceptions propagate out of this method.
     */
    @Override
    public void onResponse(String jsonMessagePayload) {
        SdkGameBoxLog.debug(TAG, "Received valid web response for " + messagePayloadType + " messages");
        // compareAndSet turns false into true only once, so if two callbacks race, only one sees
        // true and delivers.
        boolean responseReceived = responseNotYetAtomicallyReceived();
        if (responseReceived) {
            try {
                sendResponseAsGameBoxMessages(jsonMessagePayload);
            }
            catch (JsonSyntaxException exception) {
                dealWithJsonSyntaxException(exception);
            }
        }
        else {
            SdkGameBoxLog.debug(TAG, "Timeout already occurred, so nothing happens with the valid response for "
                    + messagePayloadType + " messages");
        }
    }

    /**
     * A 404 becomes an empty payload. Any other error, with or without an HTTP response, is passed
     * on as an error for this kind.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        SdkGameBoxLog.debug(TAG, "Received a possible error web response for " + messagePayloadType + " messages");
        boolean errorReceived = responseNotYetAtomicallyReceived();
        if (errorReceived) {
            boolean errorIsActuallyValidButEmpty = errorIsActuallyValidButEmpty(error);
            if (errorIsActuallyValidButEmpty) {
                sendEmptyResponseToAggregator();
            }
            else {
                sendErrorToAggregator(error);
            }
        }
        else {
            SdkGameBoxLog.debug(TAG, "Timeout already occurred, so nothing happens with the valid response for "
                    + messagePayloadType + " messages");
        }
    }

    /**
     * Returns true only for the first caller. Every later call returns false because the flag
     * stays true.
     */
    private boolean responseNotYetAtomicallyReceived() {
        return resultAlreadySent.compareAndSet(false, true);
    }

    private void sendResponseAsGameBoxMessages(String jsonMessagePayload) {
        GameBoxMessage[] gameBoxMessages = jsonMessagesParser.jsonToArrayOfMessages(jsonMessagePayload);
        SdkGameBoxLog.debug(TAG, "Sending parsed " + messagePayloadType + " messages from response to aggregator");
        messagesResponsesAggregator.receiveMessagePayload(gameBoxMessages, messagePayloadType);
    }

    private void dealWithJsonSyntaxException(JsonSyntaxException exception) {
        SdkGameBoxLog.debug(TAG, "Exception occurred while parsing the response for " + messagePayloadType + " messages as JSON");
        GameBoxMessagesErrorResponse jsonSyntaxExceptionErrorResponse = new GameBoxMessagesErrorResponse(exception, messagePayloadType);
        messagesResponsesAggregator.receiveResponseError(jsonSyntaxExceptionErrorResponse);
    }

    private void sendEmptyResponseToAggregator() {
        // An empty array still counts as a valid response in the aggregator, so a 404 for one kind
        // does not by itself produce an error.
        GameBoxMessage[] emptyResponseMessages = new GameBoxMessage[NO_ELEMENTS];
        messagesResponsesAggregator.receiveMessagePayload(emptyResponseMessages, messagePayloadType);
    }

    private boolean errorIsActuallyValidButEmpty(VolleyError error) {
        SdkGameBoxLog.debug(TAG, "Checking if the error web response for " + messagePayloadType + " messages is actually an error");
        // Errors raised without an HTTP response have a null networkResponse, so they are always
        // treated as real errors here.
        boolean errorIsNetworkResponse = (error.networkResponse != null);
        boolean errorIsActuallyValidButEmpty = (errorIsNetworkResponse && error.networkResponse.statusCode == VALID_EMPTY_RESPONSE_STATUS);
        if (errorIsActuallyValidButEmpty) {
            SdkGameBoxLog.debug(TAG, "The error web response was actually valid and indicates no messages");
        }
        else {
            SdkGameBoxLog.debug(TAG, "The error web response for " + messagePayloadType + " messages was an error");
        }
        return errorIsActuallyValidButEmpty;
    }

    private void sendErrorToAggregator(VolleyError error) {
        // The original error object is kept so the aggregator can tell no-connection and timeout
        // failures apart by type.
        GameBoxMessagesErrorResponse errorResponse = new GameBoxMessagesErrorResponse(error, messagePayloadType);
        messagesResponsesAggregator.receiveResponseError(errorResponse);
    }

}
