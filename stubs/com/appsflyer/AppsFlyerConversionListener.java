package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the attribution service's conversion listener, which is not rebuilt. The stand-in
 * AppsFlyerLib never calls it.
 */
public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> map);

    void onAppOpenAttribution(Map<String, String> map);

    void onInstallConversionFailure(String s);

    void onAttributionFailure(String s);
}
