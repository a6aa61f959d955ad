/*
 * Forwards deep link attribution calls to every plugin that initialized successfully, and itself
 * acts as one such plugin. initialize must run first: it builds the plugin list from the base
 * context and only then opens the gateway, and getInstance waits on that gateway before returning
 * the instance. Tracking and logging calls go to each plugin in list order, while the two getters
 * return the first non-null answer.
 */
package com.telvator.bfglib.DeepLinkAttribution;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgutils.Gateway;
import com.telvator.bfglib.bfgutils.bfgAssert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles Deep Link Attribution tools such as AppsFlyer
 */
public class DeepLinkAttributionMgr implements IDeepLinkAttributionPlugin
{
    public static final String VENDOR_NAME_APPS_FLYER = "AppsFlyer";

    private static final String TAG = DeepLinkAttributionMgr.class.getSimpleName();
    /**
     * Created eagerly through the private constructor; its plugin list stays null until initialize
     * assigns it.
     */
    private static final DeepLinkAttributionMgr sInstance = new DeepLinkAttributionMgr();
    private static final Gateway sGateway = new Gateway(TAG);

    private List<IDeepLinkAttributionPlugin> mPlugins;

    private DeepLinkAttributionMgr()
    {
    }

    public static DeepLinkAttributionMgr getInstance()
    {
        sGateway.waitUntilOpen();
        return sInstance;
    }

    public static void initialize()
    {
        Context context = bfgManager.getBaseContext();
        // The factory adds only plugins whose initialize returned true, so this list may be empty.
        sInstance.mPlugins = new DeepLinkAttributionPluginFactory().getPlugins(context);
        sGateway.open();
    }

    //
    // IDeepLinkAttributionPlugin implementation
    //

    @Override
    public boolean isEnabled()
    {
        // No plugins means attribution counts as off, rather than every plugin being enabled with
        // none to check.
        if (mPlugins.size() == 0)
            return false;

        boolean allEnabled = true;
        for (IDeepLinkAttributionPlugin plugin : mPlugins)
        {
            // Once a plugin reports false, && short-circuits and later plugins are not asked; with
            // answers true, false, true the third plugin is never called and the result is false.
            allEnabled = allEnabled && plugin.isEnabled();
        }
        return allEnabled;
    }

    @Override
    public void trackPurchase(double price, @NonNull String currencyCode, @NonNull String skuId, @NonNull String orderId)
    {
        // If any check returns true nothing is forwarded; || stops at the first such check, so the
        // later ones are not evaluated.
        if (bfgAssert.nullParameter(currencyCode, "currency") ||
            bfgAssert.nullParameter(skuId, "productId") ||
            bfgAssert.nullParameter(orderId, "transactionId"))
            return;

        for (IDeepLinkAttributionPlugin plugin : mPlugins)
        {
            plugin.trackPurchase(price, currencyCode, skuId, orderId);
        }
    }

    @Override
    public void logAnalytic(@NonNull String eventName)
    {
        // Routes through the two-argument overload with a fresh empty map, so plugins always
        // receive a non-null map.
        logAnalytic(eventName, new HashMap<String, Object>());
    }

    @Override
    public void logAnalytic(@NonNull String eventName, @NonNull Map<String, Object> eventValues)
    {
        for (IDeepLinkAttributionPlugin plugin : mPlugins)
        {
            plugin.logAnalytic(eventName, eventValues);
        }
    }

    @Override
    public void logDeepLink(@Nullable String explicitDeeplink, @Nullable Map<String, String> additionalParams, @Nullable String onSuccess, int onFailureId)
    {
        for (IDeepLinkAttributionPlugin plugin : mPlugins)
        {
            plugin.logDeepLink(explicitDeeplink, additionalParams, onSuccess, onFailureId);
        }
    }

    @Override
    @Nullable
    public String getVendorDeviceId(@NonNull String vendor)
    {
        // The first non-null id in plugin order wins; with no plugins or no match the result is
        // null.
        for (IDeepLinkAttributionPlugin plugin : mPlugins)
        {
            String id = plugin.getVendorDeviceId(vendor);
            if (null != id)
            {
                return id;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public String getDeveloperKey(@NonNull String vendor)
    {
        // Same first-non-null search as getVendorDeviceId, in the same plugin order.
        for (IDeepLinkAttributionPlugin plugin : mPlugins)
        {
            String developerKey = plugin.getDeveloperKey(vendor);
            if (null != developerKey)
            {
                return developerKey;
            }
        }
        return null;
    }
}
