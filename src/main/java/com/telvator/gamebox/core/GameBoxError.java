package com.telvator.gamebox.core;

/**
 * The errors a GameBox request can answer its listener with.
 */
public enum GameBoxError
{
    NO_CONNECTION,
    GENERAL_ERROR,
    INVALID_ACTION,
    TIMEOUT,
    ACTION_REPORTING_ORDER
}
