package com.telvator.bfglib.deeplinking;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Interface definition for a listener that will receive deep links through bfgDeepLinkTracker for
 * further processing.
 */
public interface bfgDeepLinkListener {

    /**
     * Called when a deep link was received
     *
     * @param deepLink the deep link
     * @param conversionData a map representing the conversion data for the deep link. This data can vary
     * depending on the deep linking provider
     * @param errorMessage a non-null string describing the failure if there was an error while
     * processing the deep link
     */
    void onDeepLinkReceived(@Nullable String deepLink, @Nullable Map<String,String> conversionData, @Nullable String errorMessage);
}
