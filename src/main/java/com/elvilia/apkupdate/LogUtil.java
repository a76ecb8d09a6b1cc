/*
 * Writes debug-level messages under the fixed "ApkUpdate" log tag.
 */
package com.elvilia.apkupdate;

import android.util.Log;

public class LogUtil {
    static void log(String log){
        Log.d("ApkUpdate",log);
    }
}
