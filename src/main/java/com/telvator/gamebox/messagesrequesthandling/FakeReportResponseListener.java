/*
 * Implements ReportResponseListener by writing each outcome, success or the given GameBoxError, as
 * a debug line under this class's simple name, and does nothing else.
 */
package com.telvator.gamebox.messagesrequesthandling;

import com.telvator.gamebox.core.GameBoxError;
import com.telvator.gamebox.core.responselisteners.ReportResponseListener;
import com.telvator.gamebox.utility.SdkGameBoxLog;

/**
 * Stands in for a missing report listener, and only logs the answer.
 */
public class FakeReportResponseListener implements ReportResponseListener
{
    private static final String TAG = FakeReportResponseListener.class.getSimpleName();

    @Override
    public void receiveValidResponse()
    {
        SdkGameBoxLog.debug(TAG, "The message action was reported");
    }

    @Override
    public void receiveErrorResponse(GameBoxError error)
    {
        // String concatenation prints the enum constant's name, or "null" if no error was passed.
        SdkGameBoxLog.debug(TAG, "Reporting the message action failed with error " + error);
    }
}
