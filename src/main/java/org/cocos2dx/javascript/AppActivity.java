package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import com.elvilia.toponlib.JuHeAdSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen. The game's JS calls reach jsBridge.
 */
public class AppActivity extends Cocos2dxActivity {
    /** 1 while the game screen is in front, 0 when it is not. */
    public static int gameStatus = 0;
    public static JsBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.currentActivity = this;
        Log.e("app", "进入游戏：" + MainApplication.indexUrl);
        JuHeAdSdk.getInstance().initOnActivity(this, Constant.BANNER_ID, Constant.CHAPING_ID, Constant.FULLVIDEO_ID, Constant.VIDEO_ID);
        jsBridge = new JsBridge(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameStatus = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameStatus = 0;
    }
}
