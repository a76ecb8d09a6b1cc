/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): its entry point. init only logs; getAdManager gives the one manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        Log.i(TTAdManager.TAG, "init appId=" + config.appId + " debug=" + config.debug);
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
