package com.telvator.gamebox.core.messages;

import androidx.annotation.Nullable;

import com.telvator.gamebox.core.messages.actions.MessageAction;
import com.telvator.gamebox.core.messages.contents.MessageContent;
import com.google.gson.annotations.SerializedName;

/**
 * A GameBoxMessage represents a GameBox message with its contents, actions and assets.
 */
public class GameBoxMessage
{
    @SerializedName("id") public String messageId;

    public long endTimestamp;

    public MessageContent[] messageContents;

    public MessageAction[] messageActions;

    public MessageAsset[] assets;


    private static final short FIRST_INDEX = 0;

    private static final String DIRECT_IDENTIFIER = "dm";

    /**
     * Each value defines what sort of message it is
     */
    public enum KindOfMessage
    {
        SEGMENTED,
        DIRECT
    }

    /**
     * Each value defines what the player did with the message to cause the report action request
     */
    public enum ActionType
    {
        IMPRESSION,
        OPEN,
        OPEN_INTERNAL_URL,
        OPEN_EXTERNAL_URL,
        OPEN_REFERRAL_URL,
        OPEN_APPSTORE,
        TRIGGER_PURCHASE,
        OPEN_DEEPLINK,
        OPEN_SURVEY,
        PROCESS_PAYLOAD
    }


    /**
     * Get what kind of message this is
     *
     * @return what kind of message this is
     */
    public KindOfMessage getKindOfMessage()
    {
        KindOfMessage kindOfMessage = KindOfMessage.SEGMENTED;

        String identifierSeparatorChar = "-";
        // messageId must be non-null and contain a '-'. With no '-', indexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        int    identifierIndex         = messageId.indexOf(identifierSeparatorChar.charAt(FIRST_INDEX));
        // Takes the text before the first '-', e.g. "dm-42" gives "dm" and "ab-7-x" gives "ab".
        String identifier              = messageId.substring(FIRST_INDEX, identifierIndex);

        // The prefix must match "dm" exactly and is case-sensitive, so "DM-42" stays SEGMENTED.
        if (identifier.compareTo(DIRECT_IDENTIFIER) == 0)
        {
            kindOfMessage = KindOfMessage.DIRECT;
        }

        return kindOfMessage;
    }

    /**
     * Get the action from the message with the matching id
     *
     * @param actionId the id of the action to retrieve
     *
     * @return the MessageAction from the message with the matching id
     */
    @Nullable
    public MessageAction getActionWithId(String actionId)
    {
        MessageAction messageAction = null;

        // The first action with a matching id wins if ids repeat. The result is null when none
        // match, and messageActions must not be null.
        for (MessageAction loopingAction : messageActions)
        {
            // actionId must be non-null, or compareTo throws NullPointerException.
            if (loopingAction.actionId.compareTo(actionId) == 0)
            {
                messageAction = loopingAction;
                break;
            }
        }

        return messageAction;
    }
}
