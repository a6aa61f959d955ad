// Stand-in for the AppsFlyer attribution SDK's conversion listener (com.appsflyer), which can't run
// here: the callbacks the SDK makes, in its signatures.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
