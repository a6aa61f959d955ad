package com.telvator.gamebox.utility;

import com.android.volley.Response;

/**
 * Volley's success and error callbacks for a string request, in one listener.
 */
public interface Responses extends Response.Listener<String>, Response.ErrorListener
{
}
