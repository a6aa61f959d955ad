package com.telvator.bfglib.bfgutils;

import android.content.Context;

import com.telvator.bfglib.bfgManager;

/**
 * Facts about the installed app.
 */
public class bfgAppUtils {
    private static final String AMAZON_INSTALLER_PACKAGE = "com.amazon.venezia";
    private static final String AMAZON_STORE_NAME = "amazon";
    private static final String GOOGLE_STORE_NAME = "google";

    /**
     * @return "amazon" when the app was installed by the Amazon app store, else "google"
     */
    public static String getAppStoreName() {
        Context context = bfgManager.getBaseContext();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return AMAZON_INSTALLER_PACKAGE.equals(installer) ? AMAZON_STORE_NAME : GOOGLE_STORE_NAME;
    }
}
