/*
 * Fills in PatientWebRequestStarter's two hooks for a messages request: once both identifiers are
 * in, a new GameBoxMessages is asked for the messages with the held listener; on a game-token
 * timeout that listener gets GameBoxError.TIMEOUT.
 */
package com.telvator.gamebox.webrequests.patientwebrequeststarters;

import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.responselisteners.MessagesResponseListener;
import com.telvator.gamebox.messagesrequesthandling.GameBoxMessages;

/**
 * Starts a request for GameBox messages once the game token and Rave id are in.
 */
public class PatientMessagesWebRequestStarter extends PatientWebRequestStarter
{
    private final MessagesResponseListener messagesResponseListener;

    public PatientMessagesWebRequestStarter(MessagesResponseListener messagesResponseListener)
    {
        this.messagesResponseListener = messagesResponseListener;
    }

    @Override
    protected void startWebRequest(String gameToken, String raveId)
    {
        // The base class calls this at most once, and never after answerTimeout has run.
        new GameBoxMessages().requestMessages(gameToken, raveId, messagesResponseListener);
    }

    @Override
    protected void answerTimeout()
    {
        messagesResponseListener.receiveErrorMessagesResponse(GameBoxError.TIMEOUT);
    }
}
