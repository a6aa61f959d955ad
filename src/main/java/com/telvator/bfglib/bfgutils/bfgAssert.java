package com.telvator.bfglib.bfgutils;

/**
 * Parameter checks that log what failed instead of throwing.
 */
public class bfgAssert {
    private static final String TAG = bfgAssert.class.getSimpleName();

    /**
     * @return true, and logs it, when the value is null
     */
    public static boolean nullParameter(Object value) {
        return nullParameter(value, "parameter");
    }

    public static boolean nullParameter(Object value, String name) {
        if (value == null) {
            bfgLog.e(TAG, "Null parameter: " + name);
            return true;
        }
        return false;
    }

    /**
     * @return false, and logs the message, when the value is null
     */
    public static boolean isNotNull(Object value, String message) {
        if (value == null) {
            bfgLog.e(TAG, message);
            return false;
        }
        return true;
    }
}
