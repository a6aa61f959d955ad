package com.telvator.gamebox.core.responselisteners;

import com.telvator.gamebox.core.GameBoxError;

/**
 * Receives the answer to a GameBox report action request, either success or an error.
 */
public interface ReportResponseListener
{
    void receiveValidResponse();

    void receiveErrorResponse(GameBoxError error);
}
