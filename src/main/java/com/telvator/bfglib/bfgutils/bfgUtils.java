/*
 * Returns the current year from a Calendar in the default time zone.
 */
package com.telvator.bfglib.bfgutils;

import java.util.Calendar;

/**
 * General utilities.
 */
public class bfgUtils {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
