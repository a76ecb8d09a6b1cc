/*
 * Stand-in for the Cocos2d-x engine's activity. The engine is a host program and is not rebuilt
 * here: this gives the game screen a plain content view, and as there is no GL thread,
 * runOnGLThread runs the task on the main thread's queue.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
