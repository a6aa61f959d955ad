package com.telvator.gamebox.messagesrequesthandling.returns;

/**
 * A GameBox request that ran out of time, counted like Volley's TimeoutError.
 */
public class GameBoxTimeoutException extends Exception
{
}
