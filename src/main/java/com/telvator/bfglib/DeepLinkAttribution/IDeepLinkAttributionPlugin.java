package com.telvator.bfglib.DeepLinkAttribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Public interface a deep link plugin must implement
 */
public interface IDeepLinkAttributionPlugin
{
    /**
     * Reports whether this plugin can currently send attribution data.
     */
    boolean isEnabled();

    /**
     * The manager checks the three strings for null before fanning out to plugins.
     */
    void trackPurchase(double price, @NonNull String currencyCode, @NonNull String skuId, @NonNull String orderId);

    void logAnalytic(@NonNull String eventName);

    /**
     * Log deep linking analytics.
     */
    void logDeepLink(@Nullable String explicitDeeplink, @Nullable Map<String, String> additionalParams, @Nullable String onSuccess, int onFailure);

    /**
     * Getter method to return the device id by Vendor
     * @param vendorName Name of the deep link vendor, i.e. AppsFlyer
     * @return null if not found
     */
    @Nullable String getVendorDeviceId(@NonNull String vendorName);

    /**
     * Getter method to return developer key by vendor name
     * @return null if not found
     */
    @Nullable String getDeveloperKey(@NonNull String vendorName);

    /**
     * Event values must not be null. The single-argument overload passes an empty map.
     */
    void logAnalytic(@NonNull String eventName, @NonNull Map<String, Object> eventValues);
}
