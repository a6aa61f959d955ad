package com.telvator.gamebox.core;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.telvator.bfglib.bfgGameTokenManager.bfgGameTokenManager;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.messages.actions.MessageAction;
import com.telvator.gamebox.core.responselisteners.MessagesResponseListener;
import com.telvator.gamebox.core.responselisteners.ReportResponseListener;
import com.telvator.gamebox.messagesrequesthandling.FakeReportResponseListener;
import com.telvator.gamebox.utility.GameBoxWebRequestPreCheck;
import com.telvator.gamebox.utility.SdkGameBoxLog;
import com.telvator.gamebox.webrequests.GameTokenReceiver;
import com.telvator.gamebox.webrequests.RaveIdReceiver;
import com.telvator.gamebox.webrequests.patientwebrequeststarters.PatientMessagesWebRequestStarter;
import com.telvator.gamebox.webrequests.patientwebrequeststarters.PatientReportActionWebRequestStarter;
import com.telvator.gamebox.webrequests.patientwebrequeststarters.PatientWebRequestStarter;
import com.telvator.gamebox.webrequests.timeoutrunnables.TimeoutGameTokenRunnable;

/**
 * The GameBox class contains the main API methods for interacting with GameBox. The general
 * workflow of using the GameBox framework is to make a request to receive messages, display the
 * messages, react appropriately to the interactions, and make a request to report your
 * interactions.
 */
public class GameBox
{
    private static final String TAG = GameBox.class.getSimpleName();

    /**
     * One pre-check instance is shared by every request on this class.
     */
    static private final GameBoxWebRequestPreCheck requestPreCheck = new GameBoxWebRequestPreCheck();

    /**
     * Logs the specific hash for GameBox in order to identify it at a glance in the logs
     */
    static
    {
        SdkGameBoxLog.debug(TAG, "GameBox Hash a52e12b44");
    }

    private static final String MESSAGES_REQUEST_CONNECTION_ERROR = "There wasn't an internet connection at the time of the messages request, so a no connection error will be returned immediately";

    private static final String GAMETOKEN_TIMEOUT_THREAD_NAME = "GametokenTimeoutThread";
    /**
     * 15 * 1000 = 15000 ms, the delay before the game token timeout fires.
     */
    private static final long   GAMETOKEN_TIMEOUT_LIMIT_IN_MS = 15 * 1000;//15 seconds


    /**
     * Make a request for active and valid GameBox messages
     *
     * @param messagesResponseListener the listener to receive the response either successfully or with an error
     */
    public static void requestMessages(MessagesResponseListener messagesResponseListener)
    {
        SdkGameBoxLog.debug(TAG, "Start of requesting GameBox messages");

        // Without a listener there is nobody to notify, so this returns with no callback at all.
        if (messagesResponseListener == null)
        {
            SdkGameBoxLog.exception(TAG, "The passed in listener was null when requesting messages, so an error can't be returned to the listener");
            return;
        }

        // Connectivity is checked only once the listener is known to be non-null, so the error can
        // always be delivered.
        if (requestPreCheck.noInternetConnection())
        {
            SdkGameBoxLog.exception(TAG, MESSAGES_REQUEST_CONNECTION_ERROR);

            messagesResponseListener.receiveErrorMessagesResponse(GameBoxError.NO_CONNECTION);
        }
        else
        {
            PatientWebRequestStarter patientMessagesWebRequestStarter = new PatientMessagesWebRequestStarter(messagesResponseListener);

            startWaitingForRequiredInput(patientMessagesWebRequestStarter);
        }
    }

    /**
     * Make a request to report an action on a message. For Content Message actions, the action can be retrieved with the message using the "getActionWithId" method from {@link GameBoxMessage}
     *
     * @param message the GameBoxMessage for the action being reported
     * @param messageAction the action being reported
     * @param reportResponseListener the listener to receive the response either successfully or with an error
     */
    public static void reportMessageAction(@NonNull GameBoxMessage message, @NonNull MessageAction messageAction, ReportResponseListener reportResponseListener)
    {
        SdkGameBoxLog.debug(TAG, "Start of reporting a GameBox message action");

        if (message == null)
        {
            SdkGameBoxLog.exception(TAG, "The passed in message was null when reporting action type " + (messageAction == null ? null : messageAction.type) + ", so a general error will be returned immediately");

            if (reportResponseListener != null)
            {
                reportResponseListener.receiveErrorResponse(GameBoxError.GENERAL_ERROR);
            }

            return;
        }

        if (messageAction == null)
        {
            SdkGameBoxLog.exception(TAG, "The passed in action was null when reporting an action with a message with id=" + message.messageId + ", so an invalid action error will be returned immediately");

            if (reportResponseListener != null)
            {
                reportResponseListener.receiveErrorResponse(GameBoxError.INVALID_ACTION);
            }

            return;
        }

        // A missing listener is replaced here, before the connection check, so the no-connection
        // path below always has a listener to call.
        if (reportResponseListener == null)
        {
            SdkGameBoxLog.debug(TAG, "The passed in listener was null when reporting a " + messageAction.type + " message action from the message with id " + message.messageId + ". Creating a fake listener");

            reportResponseListener = new FakeReportResponseListener();
        }

        if (requestPreCheck.noInternetConnection())
        {
            SdkGameBoxLog.exception(TAG, "There wasn't an internet connection at the time of the report action request, so a no connection error will be returned immediately");

            reportResponseListener.receiveErrorResponse(GameBoxError.NO_CONNECTION);
        }
        else
        {
            // Message, action and listener are all non-null at this point, because each null case
            // returned or was replaced above.
            PatientWebRequestStarter patientReportActionWebRequestStarter = new PatientReportActionWebRequestStarter(message, messageAction, reportResponseListener);

            startWaitingForRequiredInput(patientReportActionWebRequestStarter);
        }
    }


    /**
     * Starts waiting for a Rave Id and Game Token
     */
    private static void startWaitingForRequiredInput(PatientWebRequestStarter patientWebRequestStarter)
    {
        SdkGameBoxLog.debug(TAG, "Requesting the gametoken and rave id");

        // Both receivers are handed the same starter, so the game token and the Rave id are
        // delivered to the one request.
        GameTokenReceiver listenerForGameToken = new GameTokenReceiver(patientWebRequestStarter);
        RaveIdReceiver listenerForRaveId = new RaveIdReceiver(patientWebRequestStarter);

        bfgGameTokenManager.waitForToken(listenerForGameToken);
        bfgRave.sharedInstance().listenForRaveReady(listenerForRaveId);


        //Obtain a thread that will be able to handle timing out.
        HandlerThread gametokenTimeoutThread = new HandlerThread(GAMETOKEN_TIMEOUT_THREAD_NAME);

        //Get the receiver ready to handle a timeout for this request before sending the request off
        TimeoutGameTokenRunnable timeoutGameTokenRunnable = new TimeoutGameTokenRunnable(listenerForGameToken);

        //Start the temporary thread.
        gametokenTimeoutThread.start();

        //Set the timeout to notify if the gametoken wasn't received in the desired time.
        Handler timeoutHandler = new Handler(gametokenTimeoutThread.getLooper());
        timeoutHandler.postDelayed(timeoutGameTokenRunnable, GAMETOKEN_TIMEOUT_LIMIT_IN_MS);

        //End the temporary thread once the timeout has run.
        timeoutHandler.postDelayed(gametokenTimeoutThread::quit, GAMETOKEN_TIMEOUT_LIMIT_IN_MS);
    }
}
