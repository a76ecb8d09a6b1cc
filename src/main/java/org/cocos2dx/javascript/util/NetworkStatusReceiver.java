package org.cocos2dx.javascript.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Registered by the splash when the game starts offline; tells the player when the network is back.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetUtil.networkIsConnected(context);
        Log.e(TAG, "网络变化：" + connected);
        if (connected) {
            Toast.makeText(context, "网络已连接，请重启游戏", Toast.LENGTH_LONG).show();
        }
    }
}
