package com.telvator.gamebox.utility;

import com.telvator.bfglib.bfgConnectivity;

/**
 * Checks made before a GameBox web request is sent.
 */
public class GameBoxWebRequestPreCheck
{
    public boolean noInternetConnection()
    {
        return !bfgConnectivity.networkIsAvailable();
    }

    public boolean eitherIdentifierIsInvalid(String gameToken, String raveId)
    {
        return gameToken == null || raveId == null;
    }
}
