package com.telvator.gamebox.messagesrequesthandling.returns;

import com.telvator.gamebox.core.messages.GameBoxMessage;

/**
 * The error that answered the request for one kind of message.
 */
public class GameBoxMessagesErrorResponse
{
    public final Exception error;
    public final GameBoxMessage.KindOfMessage payloadType;

    public GameBoxMessagesErrorResponse(Exception error, GameBoxMessage.KindOfMessage payloadType)
    {
        this.error = error;
        this.payloadType = payloadType;
    }
}
