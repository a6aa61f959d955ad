package com.telvator.gamebox.webrequests.timeoutrunnables;

import com.telvator.gamebox.webrequests.GameTokenReceiver;

/**
 * Run once the game token's time is up: tells the game token receiver so.
 */
public class TimeoutGameTokenRunnable implements Runnable
{
    private final GameTokenReceiver gameTokenReceiver;

    public TimeoutGameTokenRunnable(GameTokenReceiver gameTokenReceiver)
    {
        this.gameTokenReceiver = gameTokenReceiver;
    }

    @Override
    public void run()
    {
        gameTokenReceiver.gameTokenTimedOut();
    }
}
