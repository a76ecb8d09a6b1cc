/*
 * Wraps the TalkingData game analytics library in a lazily created singleton. init must run before
 * the mission calls so the library is set up. It runs its body once, storing the app's versionName
 * in Constant.APP_VERSION. It then registers an anonymous account keyed by the library's device
 * id, with that version as the game server. The level methods pass straight to TDGAMission, while
 * event only writes to the log.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TalkingDataGA;

public class TDUtil {
    private static TDUtil tdUtil;

    private TDUtil() {
    }

    /**
     * Creates the instance on first call and returns the same one afterwards. The null check is
     * not synchronized.
     */
    public static TDUtil getInstance() {
        if (tdUtil == null) {
            tdUtil = new TDUtil();
        }
        return tdUtil;
    }

    private boolean initEnd = false;

    public void init(Context mContext) {
        // initEnd is set before the work starts, so later calls do nothing even if this one throws
        // partway.
        if (!initEnd) {
            initEnd = true;
            try {
                PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                // If the package lookup fails, APP_VERSION keeps its previous value, and that
                // value is still used for the game server below.
                Constant.APP_VERSION = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TalkingDataGA.init(mContext, Constant.TD_APPID, Constant.TD_CHANNEL);
            TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(mContext));
            account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
            account.setGameServer(Constant.APP_VERSION);
        }
    }

    public void event(String str) {
        Log.d("qygad", str);
    }

    public void onLevelBegin(String str){
        TDGAMission.onBegin(str);
    }

    public void onLevelComplete(String str){
        TDGAMission.onCompleted(str);
    }

    public void onLevelFailed(String str, String cause){
        TDGAMission.onFailed(str, cause);
    }
}
