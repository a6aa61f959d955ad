package com.telvator.gamebox.utility;

import com.google.gson.Gson;
import com.telvator.gamebox.core.messages.GameBoxMessage;

/**
 * Turns a JSON array of messages into GameBoxMessages.
 */
public class JsonMessagesParser
{
    private final Gson gson = new Gson();

    /**
     * @throws com.google.gson.JsonSyntaxException when the text is not an array of messages
     */
    public GameBoxMessage[] jsonToArrayOfMessages(String json)
    {
        return gson.fromJson(json, GameBoxMessage[].class);
    }
}
