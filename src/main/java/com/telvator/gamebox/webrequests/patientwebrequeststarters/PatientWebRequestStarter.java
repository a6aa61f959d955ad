package com.telvator.gamebox.webrequests.patientwebrequeststarters;

import com.telvator.gamebox.utility.SdkGameBoxLog;

/**
 * Waits for both the game token and the Rave id, in either order, and then starts its web request
 * once. If the game token times out before it came, the request answers a timeout instead and any
 * later input is ignored.
 */
public abstract class PatientWebRequestStarter
{
    private static final String TAG = PatientWebRequestStarter.class.getSimpleName();

    private String  gameToken;
    private String  raveId;
    private boolean gameTokenReceived = false;
    private boolean raveIdReceived    = false;
    /**
     * Set once the request was started or answered with a timeout.
     */
    private boolean finished          = false;

    public synchronized void receiveGameToken(String gameToken)
    {
        this.gameToken = gameToken;
        gameTokenReceived = true;
        startWebRequestIfReady();
    }

    public synchronized void receiveRaveId(String raveId)
    {
        this.raveId = raveId;
        raveIdReceived = true;
        startWebRequestIfReady();
    }

    public synchronized void gameTokenTimedOut()
    {
        if (finished || gameTokenReceived)
        {
            return;
        }

        finished = true;
        SdkGameBoxLog.exception(TAG, "The gametoken wasn't received in time, so a timeout error will be returned");
        answerTimeout();
    }

    private void startWebRequestIfReady()
    {
        if (!finished && gameTokenReceived && raveIdReceived)
        {
            finished = true;
            startWebRequest(gameToken, raveId);
        }
    }

    /**
     * Starts the web request with both identifiers.
     */
    protected abstract void startWebRequest(String gameToken, String raveId);

    /**
     * Answers the request's listener with a timeout error.
     */
    protected abstract void answerTimeout();
}
