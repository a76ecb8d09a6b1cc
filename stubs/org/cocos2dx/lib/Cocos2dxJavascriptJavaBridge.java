/*
 * Stand-in for the Cocos2d-x JS bridge. There is no JS engine here: evalString logs the script
 * under its own tag, so a run can read what the game would have been told.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
