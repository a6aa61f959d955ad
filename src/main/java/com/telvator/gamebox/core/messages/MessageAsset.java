package com.telvator.gamebox.core.messages;

/**
 * An asset attached to a GameBox message.
 */
public class MessageAsset
{
}
