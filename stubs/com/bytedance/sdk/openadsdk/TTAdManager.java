/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): the manager that makes the ad loaders, and the placeholder view that
 * stands for an ad's creative.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTAdManager {
    static final String TAG = "TTAdSdk";

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    static View placeholderView(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(21, 101, 192));
        view.setPadding(48, 24, 48, 24);
        return view;
    }
}
