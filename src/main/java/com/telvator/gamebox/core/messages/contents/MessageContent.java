package com.telvator.gamebox.core.messages.contents;

/**
 * The text of a GameBox message in one language.
 */
public class MessageContent
{
    public String languageCode;

    public String header;
}
