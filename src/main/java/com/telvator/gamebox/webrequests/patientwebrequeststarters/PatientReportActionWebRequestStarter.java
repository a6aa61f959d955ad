/*
 * Holds the message, the chosen action and the listener until PatientWebRequestStarter has both
 * identifiers, then passes them with the token and Rave id to a new MessagesReporter; if the game
 * token times out first, the listener gets GameBoxError.TIMEOUT and no report is made.
 */
package com.telvator.gamebox.webrequests.patientwebrequeststarters;

import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.messages.GameBoxMessage;
import com.telvator.gamebox.core.messages.actions.MessageAction;
import com.telvator.gamebox.core.responselisteners.ReportResponseListener;
import com.telvator.gamebox.messagesreporting.MessagesReporter;

/**
 * Starts reporting a message action once the game token and Rave id are in.
 */
public class PatientReportActionWebRequestStarter extends PatientWebRequestStarter
{
    private final GameBoxMessage         message;
    private final MessageAction          messageAction;
    private final ReportResponseListener reportResponseListener;

    public PatientReportActionWebRequestStarter(GameBoxMessage message, MessageAction messageAction, ReportResponseListener reportResponseListener)
    {
        this.message = message;
        this.messageAction = messageAction;
        this.reportResponseListener = reportResponseListener;
    }

    @Override
    protected void startWebRequest(String gameToken, String raveId)
    {
        // Runs at most once and under the base class's lock, because the finished flag is set just
        // before this call.
        new MessagesReporter().reportMessageAction(gameToken, raveId, message, messageAction, reportResponseListener);
    }

    @Override
    protected void answerTimeout()
    {
        // Called only when the game token never arrived, whether or not the Rave id came.
        reportResponseListener.receiveErrorResponse(GameBoxError.TIMEOUT);
    }
}
