/*
 * Stand-in for the TalkingData game analytics SDK (a remote service, not rebuilt here). It logs
 * what it is given under its own tag and keeps a device id for this install.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class TalkingDataGA {
    static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channel) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channel);
    }

    /** A stable id for this install: made on the first call and kept in preferences. */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("talkingdata", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
