package org.cocos2dx.javascript.util;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class PingUtil {
    private static final String TAG = "PingUtil";
    private static final String HOST_URL = "http://res.example/";

    /**
     * Off the UI thread, checks whether the game's resource host answers and logs the result with
     * the time it took.
     */
    public static void ping(final Context context) {
        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                String result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(HOST_URL).openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    connection.setRequestMethod("HEAD");
                    result = "响应码" + connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    result = "失败 " + e;
                }
                Log.e(TAG, "ping " + HOST_URL + " " + result + " 用时" + (System.currentTimeMillis() - start) + "ms");
            }
        }.start();
    }
}
