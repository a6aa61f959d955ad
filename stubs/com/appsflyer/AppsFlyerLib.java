// Stand-in for the AppsFlyer attribution SDK (com.appsflyer), an ad service that can't run or be
// reached here: only the members the library calls, in the SDK's signatures. Events go to the log.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private AppsFlyerConversionListener mConversionListener;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        mConversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
    }

    /**
     * @return the id made on the first call of this install
     */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * The listener's onAppOpenAttribution gets "link" and the link's query parameters.
     */
    public void performOnAppAttribution(Context context, URI link) {
        Map<String, String> attributionData = new HashMap<>();
        attributionData.put("link", link.toString());
        if (link.getRawQuery() != null) {
            for (String parameter : link.getRawQuery().split("&")) {
                String[] pair = parameter.split("=", 2);
                attributionData.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (mConversionListener != null) {
            mConversionListener.onAppOpenAttribution(attributionData);
        }
    }
}
