package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;

import com.elvilia.toponlib.JuHeAdSdk;
import com.elvilia.toponlib.TdEventListener;

public class MainApplication extends Application {
    public static MainApplication application;
    public static Activity currentActivity;
    /** Set by the splash once it has registered NetworkStatusReceiver. */
    public static boolean registerReceiver = false;
    /** The index url the update check handed on. */
    public static String indexUrl = "";
    /** The privacy screen is the entry: agreeing goes on to the splash. */
    public static boolean isYs = true;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        TDUtil.getInstance().init(this);
        JuHeAdSdk.tdEventListener = new TdEventListener() {
            @Override
            public void event(String event) {
                TDUtil.getInstance().event(event);
            }
        };
        JuHeAdSdk.getInstance().initOnApplication(this, Constant.AD_APP_ID, "user", AppActivity.class, Constant.DEBUG);
    }
}
