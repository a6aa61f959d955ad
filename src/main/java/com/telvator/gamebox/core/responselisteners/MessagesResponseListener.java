package com.telvator.gamebox.core.responselisteners;

import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.messages.GameBoxMessage;

/**
 * Receives the answer to a GameBox messages request, either the messages or an error.
 */
public interface MessagesResponseListener
{
    void receiveValidMessagesResponse(GameBoxMessage[] messages);

    void receiveErrorMessagesResponse(GameBoxError error);
}
