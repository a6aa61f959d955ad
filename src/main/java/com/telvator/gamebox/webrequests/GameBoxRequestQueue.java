/*
 * Lazily builds one Volley RequestQueue from bfgManager's base context on the first GetInstance
 * call, then passes each added request to it.
 */
package com.telvator.gamebox.webrequests;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telvator.bfglib.bfgManager;

/**
 * The one Volley queue that every GameBox web request goes through.
 */
public class GameBoxRequestQueue
{
    private static GameBoxRequestQueue instance;

    private final RequestQueue requestQueue;

    private GameBoxRequestQueue()
    {
        requestQueue = Volley.newRequestQueue(bfgManager.getBaseContext());
    }

    /**
     * Synchronized, so two first calls at once cannot each build a queue.
     */
    public static synchronized GameBoxRequestQueue GetInstance()
    {
        if (instance == null)
        {
            instance = new GameBoxRequestQueue();
        }
        return instance;
    }

    public void add(Request<?> request)
    {
        requestQueue.add(request);
    }
}
