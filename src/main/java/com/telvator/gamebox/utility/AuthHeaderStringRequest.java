/*
 * Sends a Volley string request with one Responses object as both listeners, and with the stored
 * token as its only header, under Authorization.
 */
package com.telvator.gamebox.utility;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A string request that sends the given token in its Authorization header.
 */
public class AuthHeaderStringRequest extends StringRequest
{
    private static final String AUTHORIZATION_HEADER = "Authorization";

    private final String authToken;

    public AuthHeaderStringRequest(int method, String url, Responses responses, String authToken)
    {
        // Responses implements both Volley callback interfaces, so the same object takes the
        // success and the error path.
        super(method, url, responses, responses);
        this.authToken = authToken;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // A new map on every call; the token goes in as given, with no prefix added.
        Map<String, String> headers = new HashMap<>();
        headers.put(AUTHORIZATION_HEADER, authToken);
        return headers;
    }
}
