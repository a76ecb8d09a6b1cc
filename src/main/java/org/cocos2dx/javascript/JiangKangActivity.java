/*
 * Runs the launch splash: it shows each logo image for its delay, then asks for runtime
 * permissions, then starts the game screen. The only state carried between these steps is the logo
 * index and the arrays it reads. Both the granted and the denied permission callbacks lead to
 * checkUpdate, so the game starts whatever the user picks. Online, it waits for InitUtil's
 * callback before starting AppActivity. Offline, it registers one connectivity receiver per
 * process, shows a toast and starts AppActivity at once. onCreate also stores the installed
 * version code and makes the window full screen with the screen kept on.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvilia.apkupdate.ApkUpdateManager;
import com.szpld.hcrtwyx.nearme.tap.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.List;

import org.cocos2dx.javascript.util.NetUtil;
import org.cocos2dx.javascript.util.NetworkStatusReceiver;
import org.cocos2dx.javascript.util.PingUtil;

public class JiangKangActivity extends Activity {

    private String configUrl = "http://res.example/apk/packagename/version/config.json";
    private String localIndexUrl = "file:///android_asset/web/index.html";
    private String TAG = "FirstActivity";

    /**
     * Static reference set in onCreate; checkUpdate uses it as the Toast context.
     */
    public static Activity activity;
    /**
     * Becomes true once the last logo's delay has passed, just before the permission request.
     */
    public boolean logosEnd = false;
    private static final int REQUEST_CODE_SETTING = 1024;

    /**
     * logos and delays are parallel arrays read at index ind, which starts at 0. With one logo and
     * a delay of 1000, postDelay fires once after one second, ind becomes 1, which is not less
     * than the length 1, so the permission request follows.
     */
    int[] logos;
    long[] delays;
    int ind;
    ImageView iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this activity as the current one and as the static reference before any other
        // step can use them.
        MainApplication.currentActivity = this;
        activity = this;

        logos = new int[]{R.mipmap.jiangkang3};
        delays = new long[]{1000};

        iv = new ImageView(this);
        // ind is still 0 here, so the first logo shows at once.
        iv.setBackgroundResource(logos[ind]);
        setContentView(iv);

        PingUtil.ping(this);

        // A MAIN/LAUNCHER intent reaching a non-root activity means the app's task already exists.
        // Returning before postDelay keeps this copy from running the permission and start flow a
        // second time.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        // Scheduled only once this splash stays, so a closed one starts no second game.
        postDelay();

        // Writes the installed versionCode to a file named currentApkVersion in the app's files
        // directory. Any failure is swallowed so the splash still goes on.
        PackageManager pm = MainApplication.application.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(MainApplication.application.getPackageName(), 0);
            Log.e(TAG, "current versionCode:" + info.versionCode);
            ApkUpdateManager.getInstance(this).writeVersionFileAndPath(getFilesDir().getAbsoluteFile() + File.separator + "currentApkVersion", info.versionCode);
        } catch (Exception e) {
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utils.fullScreen(this);
    }

    //请求权限
    private void requestPermission() {
        // Requests READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE. RuntimeRationale is shown when a
        // rationale is due. Granting or denying both call checkUpdate.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.READ_PHONE_STATE,
                        Permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e("ryw", "用户授权");
                        checkUpdate();
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                checkUpdate();
            }
        }).start();
    }

    /**
     * Turns the permission strings into readable names joined by newlines. The positive button
     * opens the settings page; the negative button only closes the dialog.
     */
    private void showSettingDialog(Context context, final List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = "请给予以下权限：" + TextUtils.join("\n", permissionNames);

        new AlertDialog.Builder(context).setCancelable(false).setTitle("提示")
                .setMessage(message).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPermission();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Opens the app's permission settings page with REQUEST_CODE_SETTING, so returning from it
     * arrives in onActivityResult.
     */
    private void setPermission() {
        AndPermission.with(this)
                .runtime()
                .setting()
                .start(REQUEST_CODE_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from settings repeats the permission request, which again ends in
        // checkUpdate. Other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_SETTING: {
                requestPermission();
                break;
            }
        }
    }

    private void checkUpdate() {
        boolean connected = NetUtil.networkIsConnected(this);
        Log.e("qygad","网络状态："+connected);
        if (connected) {
            //有联网状态，进行更新
            InitUtil.initFirstActivity(new InitUtil.InitEndCallback() {

                @Override
                public void initEnd() {
                    startGameActivity();
                }
            });
        } else {
            //没有网络状态，注册监听，并进入游戏
            if (!MainApplication.registerReceiver) {
                MainApplication.registerReceiver = true;
                NetworkStatusReceiver receiver = new NetworkStatusReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                MainApplication.application.registerReceiver(receiver, intentFilter);
            }
            Toast.makeText(activity, "请连接网络并重启游戏", Toast.LENGTH_LONG).show();
            startGameActivity();
        }
    }

    //开始游戏
    private void startGameActivity() {
        Log.e("app", "startActivity" + MainApplication.indexUrl);
        // Both branches start AppActivity and then finish the splash, so Back does not return to
        // it.
        if (NetUtil.networkIsConnected(this)) {
            startActivity(new Intent(this, AppActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, AppActivity.class));
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Uses a Handler created on the calling thread, which is the main thread when called from
     * onCreate or from its own runnable. Each call schedules one step, and the runnable calls
     * postDelay again while logos remain.
     */
    public void postDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, with two logos: ind 0→1 shows logos[1] and waits delays[1]; then
                // 1→2 reaches the length, so the permission request starts.
                ind++;
                if (ind >= logos.length) {
                    logosEnd = true;
                    requestPermission();
                } else {
                    iv.setBackgroundResource(logos[ind]);
                    postDelay();
                }
            }
        }, delays[ind]);
    }

    //请求权限的弹框
    final class RuntimeRationale implements Rationale<List<String>> {

        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {

            Permission.transformText(context, permissions);

            new AlertDialog.Builder(context).setCancelable(false).setTitle("提示")
                    .setMessage("为保证游戏正常运行请授权")
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executor.execute();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executor.cancel();
                }
            }).show();
        }
    }
}
