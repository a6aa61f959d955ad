/*
 * Checks two plain lookups on GameBoxMessage without Android: the kind of message follows from the
 * id's prefix, and getActionWithId scans the action array.
 */
package com.telvator.gamebox.core.messages;

import static com.telvator.gamebox.core.messages.GameBoxMessage.KindOfMessage.DIRECT;
import static com.telvator.gamebox.core.messages.GameBoxMessage.KindOfMessage.SEGMENTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.telvator.gamebox.core.messages.actions.MessageAction;

import org.junit.Test;

public class GameBoxMessageTest {
    private static GameBoxMessage.KindOfMessage kindOf(String messageId) {
        GameBoxMessage message = new GameBoxMessage();
        message.messageId = messageId;
        return message.getKindOfMessage();
    }

    private static MessageAction action(String actionId) {
        MessageAction action = new MessageAction();
        action.actionId = actionId;
        return action;
    }

    @Test
    public void theKindIsTheIdsPrefix() {
        // Only a lowercase "dm-" prefix means direct; "DM-7" and "dmx-7" fall back to segmented.
        assertEquals(DIRECT, kindOf("dm-7"));
        assertEquals(DIRECT, kindOf("dm-7-x"));
        assertEquals(SEGMENTED, kindOf("sg-1"));
        assertEquals(SEGMENTED, kindOf("DM-7"));
        assertEquals(SEGMENTED, kindOf("dmx-7"));
    }

    @Test
    public void getActionWithIdGivesTheFirstMatchOrNull() {
        GameBoxMessage message = new GameBoxMessage();
        message.messageActions = new MessageAction[] {action("a1"), action("a2"), action("a2")};
        // Two actions share "a2", and the one at index 1, the first, is returned by identity.
        assertSame(message.messageActions[1], message.getActionWithId("a2"));
        // An id with no match gives null.
        assertNull(message.getActionWithId("a3"));
    }
}
