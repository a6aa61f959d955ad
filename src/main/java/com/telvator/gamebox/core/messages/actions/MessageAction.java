package com.telvator.gamebox.core.messages.actions;

import com.telvator.gamebox.core.messages.GameBoxMessage;

import java.util.Map;

/**
 * An action the player can take on a GameBox message.
 */
public class MessageAction
{
    public String actionId;

    public GameBoxMessage.ActionType type;

    /**
     * The product of a TRIGGER_PURCHASE action, keyed by store name ("play" or "amazon").
     */
    public Map<String, String> sku;
}
