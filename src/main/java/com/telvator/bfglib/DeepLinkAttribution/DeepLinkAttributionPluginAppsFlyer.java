/*
 * Connects the SDK's deep link attribution and analytics calls to the AppsFlyer library.
 * initialize reads the developer key from bfgSettings. Only when the key is non-empty does it
 * store the context and key and start the library with mConversionListener, after which isEnabled
 * reports true. The listener turns app-open attributions and attribution failures into
 * bfgDeepLinkHolder objects for bfgDeepLinkTracker, tagged with PROVIDER_ID, while conversion data
 * is only logged. Purchases, analytic events, deep links and the device id all pass the context
 * stored by initialize to the library.
 */
package com.telvator.bfglib.DeepLinkAttribution;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.telvator.bfglib.Plugins.IPlugin;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.deeplinking.bfgDeepLinkHolder;
import com.telvator.bfglib.deeplinking.bfgDeepLinkTracker;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Deep link attribution through the AppsFlyer SDK, started with the developer key from the
 * setting "appsflyer_dev_key".
 */
public class DeepLinkAttributionPluginAppsFlyer implements IPlugin, IDeepLinkAttributionPlugin
{
    private static final String TAG = DeepLinkAttributionPluginAppsFlyer.class.getSimpleName();
    private static final String SETTING_DEV_KEY = "appsflyer_dev_key";
    /**
     * Marks the deep links this plugin hands to bfgDeepLinkTracker.
     */
    private static final int PROVIDER_ID = 1;

    // AppsFlyer's in-app event name and parameters for a purchase
    private static final String EVENT_PURCHASE = "af_purchase";
    private static final String PARAM_REVENUE = "af_revenue";
    private static final String PARAM_CURRENCY = "af_currency";
    private static final String PARAM_CONTENT_ID = "af_content_id";
    private static final String PARAM_ORDER_ID = "af_order_id";

    private Context mContext;
    private String mDevKey;

    /**
     * Hands each app-open attribution, or its failure, to bfgDeepLinkTracker.
     */
    private final AppsFlyerConversionListener mConversionListener = new AppsFlyerConversionListener()
    {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData)
        {
            bfgLog.debug(TAG, "Conversion data: " + conversionData);
        }

        @Override
        public void onConversionDataFail(String errorMessage)
        {
            bfgLog.w(TAG, "Conversion data failed: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData)
        {
            // The "link" entry becomes the holder's deep link, and the whole attribution map goes
            // along as its parameters. The error slot is null, and the link is null when the map
            // has no "link" key.
            bfgDeepLinkTracker.getInstance().handleDeepLinkReceived(
                    new bfgDeepLinkHolder(attributionData.get("link"), attributionData, null, PROVIDER_ID));
        }

        @Override
        public void onAttributionFailure(String errorMessage)
        {
            // A failure reaches the tracker as a holder with no link and no data, only the error
            // message.
            bfgDeepLinkTracker.getInstance().handleDeepLinkReceived(
                    new bfgDeepLinkHolder(null, null, errorMessage, PROVIDER_ID));
        }
    };

    //
    // IPlugin implementation
    //

    @Override
    @NonNull
    public String getPluginName()
    {
        return DeepLinkAttributionMgr.VENDOR_NAME_APPS_FLYER;
    }

    @Override
    public boolean initialize(@NonNull Context context)
    {
        // A missing setting and an empty string are treated alike: both leave the plugin disabled
        // and the library uncalled.
        String devKey = bfgSettings.getString(SETTING_DEV_KEY, null);
        if (TextUtils.isEmpty(devKey))
        {
            bfgLog.w(TAG, "No AppsFlyer developer key in setting " + SETTING_DEV_KEY);
            return false;
        }

        // The fields are set only after the key check passes, so mDevKey stays null when no key is
        // found and isEnabled returns false.
        mContext = context;
        mDevKey = devKey;
        // init receives the key, the listener and the context, and start is called afterwards with
        // the same context.
        AppsFlyerLib.getInstance().init(devKey, mConversionListener, context);
        AppsFlyerLib.getInstance().start(context);
        return true;
    }

    //
    // IDeepLinkAttributionPlugin implementation
    //

    @Override
    public boolean isEnabled()
    {
        return mDevKey != null;
    }

    @Override
    public void trackPurchase(double price, @NonNull String currencyCode, @NonNull String skuId, @NonNull String orderId)
    {
        Map<String, Object> eventValues = new HashMap<>();
        // The price goes in unchanged, boxed as a Double, beside the currency code, SKU and order
        // id under AppsFlyer's purchase parameter names.
        eventValues.put(PARAM_REVENUE, price);
        eventValues.put(PARAM_CURRENCY, currencyCode);
        eventValues.put(PARAM_CONTENT_ID, skuId);
        eventValues.put(PARAM_ORDER_ID, orderId);
        AppsFlyerLib.getInstance().logEvent(mContext, EVENT_PURCHASE, eventValues);
    }

    @Override
    public void logAnalytic(@NonNull String eventName)
    {
        // The one-argument form sends an empty HashMap rather than null.
        logAnalytic(eventName, new HashMap<String, Object>());
    }

    @Override
    public void logAnalytic(@NonNull String eventName, @NonNull Map<String, Object> eventValues)
    {
        AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventValues);
    }

    /**
     * Hands the explicit deep link to the SDK's app-open attribution; the other arguments are not
     * used by AppsFlyer.
     */
    @Override
    public void logDeepLink(@Nullable String explicitDeeplink, @Nullable Map<String, String> additionalParams, @Nullable String onSuccess, int onFailure)
    {
        // A null link is ignored. A link that is not a valid URI is logged and dropped, not
        // thrown.
        if (explicitDeeplink == null)
            return;

        try
        {
            AppsFlyerLib.getInstance().performOnAppAttribution(mContext, new URI(explicitDeeplink));
        }
        catch (URISyntaxException e)
        {
            bfgLog.e(TAG, "Bad deep link: " + explicitDeeplink, e);
        }
    }

    @Override
    @Nullable
    public String getVendorDeviceId(@NonNull String vendorName)
    {
        // Only the AppsFlyer vendor name gets an answer, and any other name yields null.
        if (!DeepLinkAttributionMgr.VENDOR_NAME_APPS_FLYER.equals(vendorName))
            return null;
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
    }

    @Override
    @Nullable
    public String getDeveloperKey(@NonNull String vendorName)
    {
        if (!DeepLinkAttributionMgr.VENDOR_NAME_APPS_FLYER.equals(vendorName))
            return null;
        // This is null until initialize finds a key.
        return mDevKey;
    }
}
