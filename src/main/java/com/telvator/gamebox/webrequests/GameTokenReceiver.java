package com.telvator.gamebox.webrequests;

import com.telvator.bfglib.bfgGameTokenManager.bfgGameTokenManager;
import com.telvator.gamebox.webrequests.patientwebrequeststarters.PatientWebRequestStarter;

/**
 * Hands the game token, or the news that it did not come in time, to its request starter.
 */
public class GameTokenReceiver implements bfgGameTokenManager.GameTokenListener
{
    private final PatientWebRequestStarter patientWebRequestStarter;

    public GameTokenReceiver(PatientWebRequestStarter patientWebRequestStarter)
    {
        this.patientWebRequestStarter = patientWebRequestStarter;
    }

    @Override
    public void onGameTokenReceived(String gameToken)
    {
        patientWebRequestStarter.receiveGameToken(gameToken);
    }

    public void gameTokenTimedOut()
    {
        patientWebRequestStarter.gameTokenTimedOut();
    }
}
