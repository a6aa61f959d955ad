package com.telvator.gamebox.utility;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * GameBox logging, written through the SDK's log.
 */
public class SdkGameBoxLog
{
    public static void debug(String tag, String message)
    {
        bfgLog.debug(tag, message);
    }

    /**
     * Logs a failure as an error.
     */
    public static void exception(String tag, String message)
    {
        bfgLog.e(tag, message);
    }
}
