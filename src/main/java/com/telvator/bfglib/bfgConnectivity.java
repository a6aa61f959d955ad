/*
 * Reports whether the device's active network is connected. The ConnectivityManager is taken from
 * bfgManager's base context, so bfgManager must have been initialized; having no active network
 * counts as unavailable.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class bfgConnectivity {

    public static boolean networkIsAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) bfgManager.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
