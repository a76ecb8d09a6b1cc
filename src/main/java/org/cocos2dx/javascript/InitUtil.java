package org.cocos2dx.javascript;

import com.elvilia.apkupdate.ApkUpdateListener;
import com.elvilia.apkupdate.ApkUpdateManager;

public class InitUtil {

    public interface InitEndCallback {
        void initEnd();
    }

    /**
     * Runs the update check; once it hands on the index url, initEnd is called on the UI thread.
     */
    public static void initFirstActivity(final InitEndCallback callback) {
        ApkUpdateManager.getInstance(MainApplication.application).checkUpdate(MainApplication.application,
                JiangKangActivity.activity, Constant.DEBUG, new ApkUpdateListener() {
                    @Override
                    public void showNextActivity(String url) {
                        MainApplication.indexUrl = url;
                        JiangKangActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.initEnd();
                            }
                        });
                    }
                });
    }
}
