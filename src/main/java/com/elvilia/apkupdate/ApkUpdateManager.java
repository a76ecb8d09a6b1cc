/*
 * Runs as a single shared instance that fetches a remote JSON config chosen by package name, app
 * version code and build type, keeps its update settings and per-game resource entries, and steers
 * startup: deciding whether a game resource zip must be downloaded, starting download work that
 * reports back through updateHandler, and finally handing an index URL to the ApkUpdateListener.
 * Resource versions are kept as small decimal text files under BASE_PATH, a per-app-version folder
 * in the files dir. getInstance must run first so BASE_PATH exists. checkUpdate must then run so
 * mContext, mActivity and the listener are set before needUpdateGame or updateGame are used.
 */
package com.elvilia.apkupdate;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApkUpdateManager {
    static String TAG = "ApkUpdateManager";
    /**
     * The tokens "version", "packagename" and "buildType" in this template are replaced by text
     * substitution in checkUpDateHandler's thread.
     */
    private final String VERSION_CONFIG_URL = "https://updates.example/apk/packagename/version/buildType_config.json";
    private final String localIndexUrl = "file:///android_asset/web/index.html";
    String tmpIndexUrl = "file:///android_asset/web/index.html";
    /**
     * Message codes for updateHandler; they share one switch with DownloadManager status codes, so
     * they must stay distinct from those values.
     */
    static final int ZIP_NOT_EXITS = 684234;
    static final int UNZIP_SUCCESS = 68434;
    public static final int SHOWTOAST = 654132;
    static final int SHOW_UPDATE_DIALOG = 6845434;
    PackageManager packageManager;
    String updateMessage = "";
    String noticeImg = "";
    private Activity mActivity;
    Context mContext;
    /**
     * Defaults to true and is overwritten from the config's "useLocal" key on each successful
     * fetch.
     */
    boolean useLocal = true;
    Drawable iconDrawable = null;
    private static ApkUpdateManager manager;
    /**
     * Written by the config thread and read elsewhere without locking; these fields stay at their
     * defaults until a fetch succeeds.
     */
    int remoteVersionCode;
    int remoteZipVersion = 0;
    String remoteZipUrl = "";
    String remoteApkUrl;
    JSONArray resList;
    private DownloadDialog downloadDialog;
    private UpdateDialog updateDialog;
    private String apkUrl;
    //强制更新
    boolean forceUpdate = false;
    //直接下载APK
    boolean nativeApk = false;
    //当前版本检测更新成功标志位
    boolean checkVersionSuccess = false;
    //资源跟新回调
    private UpdateResListener updateResListener;

    /**
     * Static, so it stays true for the life of the process once any config response was accepted;
     * updateGame will not start a download before then.
     */
    public static boolean initEnd;

    /**
     * Set by initBasePath to the files dir plus the app version code; every version file and the
     * local resource check resolve against it.
     */
    public static String BASE_PATH = "";

    // 由检查更新的后台线程写入，主线程读取
    public Map<String, GameResInfo> gameResInfoMap = Collections.synchronizedMap(new HashMap<String, GameResInfo>());

    /**
     * Refreshed from PackageManager in initBasePath, showLastUpdateDialog and the config thread.
     */
    public int currentVersionCode = 0;


    /**
     * Any message, whatever its what value, starts one config fetch on a new thread. The
     * no-argument Handler binds to the Looper of the thread that builds the instance, and the
     * delayed retry below is queued here.
     */
    Handler checkUpDateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new Thread() {
                @Override
                public void run() {
                    HttpURLConnection httpURLConnection = null;
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                        iconDrawable = packageManager.getApplicationIcon(packageInfo.packageName);
                        Log.e(TAG, "current versionCode:" + packageInfo.versionCode);
                        currentVersionCode = packageInfo.versionCode;
                        //请求远程version
                        String url = VERSION_CONFIG_URL;
                        // Example: versionCode 12 and package a.b.c give "12" for "version" and
                        // "a_b_c" for "packagename", and "buildType" becomes "release" unless
                        // isDebug is set, then "debug".
                        url = url.replace("version", packageInfo.versionCode + "");
                        url = url.replace("packagename", packageInfo.packageName.replace(".", "_"));
                        if (isDebug) {
                            url = url.replace("buildType", "debug");
                        } else {
                            url = url.replace("buildType", "release");
                        }
                        if (isDebug) {
                            Log.e("app configurl", url);
                        }
                        // The millisecond timestamp query makes every request URL distinct, so
                        // caches between app and server return no stale config.
                        httpURLConnection = (HttpURLConnection) new URL(url + "?t=" + System.currentTimeMillis()).openConnection();
                        httpURLConnection.setConnectTimeout(5000);
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.connect();
                        // A 200 or 304 status counts as success; both flags are set before the
                        // body is read or parsed.
                        if (httpURLConnection.getResponseCode() == 200 || httpURLConnection.getResponseCode() == 304) {
                            initEnd = true;
                            checkVersionSuccess = true;
                            InputStream inputStream = httpURLConnection.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuffer stringBuffer = new StringBuffer();
                            String line;
                            while (true) {
                                line = bufferedReader.readLine();
                                if (line == null) {
                                    break;
                                }
                                stringBuffer.append(line);
                            }
                            inputStream.close();
                            bufferedReader.close();
                            httpURLConnection.disconnect();
                            Log.e(TAG, stringBuffer.toString());
                            JSONObject object = new JSONObject(stringBuffer.toString());
                            // Missing keys fall back to the defaults given; "force" and
                            // "nativeApk" are integers where only 1 means true.
                            useLocal = object.optBoolean("useLocal", true);
                            remoteVersionCode = object.optInt("versionCode", 0);
                            remoteApkUrl = object.optString("apkUrl", "");
                            remoteZipVersion = object.optInt("zipVersion", 0);
                            remoteZipUrl = object.optString("zipUrl", "");
                            forceUpdate = object.optInt("force", 0) == 1;
                            nativeApk = object.optInt("nativeApk", 0) == 1;
                            updateMessage = object.optString("updateMessage", "");
                            resList = object.optJSONArray("resList");
                            noticeImg = object.optString("notice");
                            // Each object entry becomes a GameResInfo keyed by its name, and a
                            // later entry with the same name replaces an earlier one. Non-object
                            // entries are skipped, and the map is not cleared first, so entries
                            // from an earlier fetch stay.
                            if (resList != null) {
                                for (int i = 0; i < resList.length(); i++) {
                                    JSONObject jsonObject = resList.optJSONObject(i);
                                    if (jsonObject != null) {
                                        GameResInfo gameResInfo = new GameResInfo(jsonObject.optString("name"), jsonObject.optInt("version"), jsonObject.optString("url"));
                                        gameResInfoMap.put(jsonObject.optString("name"), gameResInfo);
                                        Log.e(TAG, jsonObject.optString("name"));
                                    }
                                }
                            }
                            // Clearing the queue after success drops any retry still pending, so
                            // no further fetch starts.
                            checkUpDateHandler.removeCallbacksAndMessages(null);
                            return;
                        } else if (httpURLConnection.getResponseCode() != 404) {
                            checkUpDateHandler.sendEmptyMessageDelayed(10, 5000);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        // Runs even after the success return, so the connection is always
                        // released.
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                }
            }.start();
        }
    };

    /**
     * Picks the debug or release config and turns on logging of the built URL; set by checkUpdate.
     */
    boolean isDebug = false;

    /**
     * Receives progress, results and UI requests, so dialogs and toasts run on the Looper of the
     * thread that built the instance. A listener is cleared after it gets its end result, so each
     * updateGame call reports once.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadManager.STATUS_RUNNING: // 下载进度
                    // The obj must be a boxed Integer; the cast unboxes it.
                    int progress = (int) msg.obj;
                    if (downloadDialog != null) {
                        downloadDialog.setProgress(progress);
                    }
                    if (updateResListener != null) {
                        updateResListener.updateProgress(progress);
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: // 下载完成
                    if (downloadDialog != null) {
                        downloadDialog.setProgressText("安装中...");
                    }
                    break;
                // Paused is handled like failure: the dialog closes and the listener gets 0, or
                // without a listener startup goes on through showNext.
                case DownloadManager.STATUS_PAUSED: // 下载出错
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(mContext, "请在连接网络下更新游戏", Toast.LENGTH_LONG).show();
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    if (updateResListener != null) {
                        updateResListener.updateEnd(0);
                        updateResListener = null;
                    } else {
                        showNext();
                    }
                    break;

                case SHOW_UPDATE_DIALOG:
                    Log.e(TAG, "show update dialog");
                    // The obj carries the APK URL; an empty value makes showUpdateDialog skip
                    // straight to the game hall check.
                    apkUrl = (String) msg.obj;
                    showUpdateDialog();
                    break;
                // Reports 1 on unzip success and 0 when the zip is absent, but only while a
                // listener is stored; the dialog is closed only in that case too.
                case UNZIP_SUCCESS:
                    if (updateResListener != null) {
                        updateResListener.updateEnd(1);
                        updateResListener = null;
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                        }
                    }
                    break;
                case ZIP_NOT_EXITS:
                    if (updateResListener != null) {
                        updateResListener.updateEnd(0);
                        updateResListener = null;
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                        }
                    }
                    break;
                case SHOWTOAST:
                    Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };


    /**
     * Skips the remote check: clears the success flag, picks the bundled asset index and continues
     * at once.
     */
    final void reallyCheck() {
        checkVersionSuccess = false;
        Log.e(TAG, "使用本地资源2");
        tmpIndexUrl = localIndexUrl;
        showNext();

    }


    /**
     * Private so that instances come only from getInstance.
     */
    private ApkUpdateManager() {
    }

    /**
     * The instance is made lazily on first call, and only that first context sets packageManager
     * and BASE_PATH; later calls ignore their argument.
     */
    public static ApkUpdateManager getInstance(Context context) {
        if (manager == null) {
            manager = new ApkUpdateManager();
            manager.initBasePath(context);
        }
        return manager;
    }

    /**
     * On first run or after the app version code rises above the stored "lastVersion", writes
     * version 1 for every root asset entry whose name starts with "game", so bundled resources
     * count as version 1 and any higher remote version asks for a download. Example: stored 0,
     * assets "game0" and "game2" get files with content "1". It then starts CheckVersionThread and
     * only afterwards saves the current version.
     */
    private void showLastUpdateDialog() {
        SharedPreferences zipAssets = mContext.getSharedPreferences("zipAssets", 0);
        boolean showUpdate = zipAssets.getBoolean("showUpdate", false);
        int lastVersion = zipAssets.getInt("lastVersion", 0);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            iconDrawable = packageManager.getApplicationIcon(packageInfo.packageName);
            Log.e(TAG, "current versionCode:" + packageInfo.versionCode);
            currentVersionCode = packageInfo.versionCode;
            if (lastVersion == 0 || lastVersion < currentVersionCode) {
                try {
                    // Lists only the top level of the bundled assets.
                    String[] list = mActivity.getAssets().list("");
                    for (String s : list) {
                        Log.e("writeVersionFile", s);
                        if (s.startsWith("game")) {
                            manager.setGameVersion(s, 1);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            new CheckVersionThread(this).start();
            zipAssets.edit().putInt("lastVersion", currentVersionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查游戏大厅版本 先版本检测，再继续向下走逻辑
     */
    final void checkGameHallVersion() {
        // "game0" is checked as the hall. Whether or not a download runs or succeeds, the flow
        // continues with showNext; progress is ignored.
        if (needUpdateGame("game0")) {
            updateGame(mActivity, "game0", new UpdateResListener() {
                @Override
                public void updateEnd(int i) {
                    showNext();
                }

                @Override
                public void updateProgress(int progress) {

                }
            });
        } else {
            showNext();
        }
    }


    /**
     * 资源更新判断
     *
     * @param activity
     */
    public void updateGame(Activity activity, String gameName, UpdateResListener updateResListener) {
        // The listener is held in one field, so only one update is tracked at a time and a new
        // call replaces any earlier listener. An empty map means no config has arrived yet: a
        // fetch is queued, but this call does not wait for it and decides from the current state.
        GameResInfo gameResInfo = gameResInfoMap.get(gameName);
        this.updateResListener = updateResListener;
        Log.e(TAG, "start udpateGame" + gameName);
        Log.e(TAG, "start udpateGame  initEnd" + initEnd);
        Log.e(TAG, "start udpateGame  gameResInfo != null" + (gameResInfo != null));
        if (gameResInfoMap.isEmpty()) {
            checkUpDateHandler.sendEmptyMessage(1);
        }
        if (gameResInfo != null) {
            Log.e(TAG, "start udpateGame !TextUtils.isEmpty(gameResInfo.url)" + (!TextUtils.isEmpty(gameResInfo.url)));
            Log.e(TAG, "start udpateGame gameResInfo.url.startsWith(\"http\")" + (gameResInfo.url.startsWith("http")));
            Log.e(TAG, "start udpateGame  gameResInfo.url.endsWith(\"zip\")" + (gameResInfo.url.endsWith("zip")));
        }
        // A download starts only after a config was accepted and the entry's URL begins with
        // "http" and ends with "zip"; a URL ending in ".zip?x=1" fails the test. Otherwise the
        // listener gets 1 when the resource exists locally or in assets, else 0, and is cleared.
        if (initEnd && gameResInfo != null && !TextUtils.isEmpty(gameResInfo.url) && gameResInfo.url.startsWith("http") && gameResInfo.url.endsWith("zip")) {
            Log.e(TAG, "开始更新");
            // The runnable is given updateHandler, whose cases pass progress and the end result to
            // the stored listener.
            new Thread(new DownLoadGameZIPRunnable(mContext, gameResInfo.url, gameName, gameResInfo.version, updateHandler)).start();
        } else {
            Log.e(TAG, "不用更新");
            boolean exists = checkGameResExists(activity, gameName);
            if (this.updateResListener != null) {
                if (exists) {
                    Log.e(TAG, "资源存在");
                    this.updateResListener.updateEnd(1);
                } else {
                    Log.e(TAG, "资源不存在");
                    this.updateResListener.updateEnd(0);
                }
                this.updateResListener = null;
            }
        }
    }


    /**
     * Looks first for an entry named gamePackage under BASE_PATH, then for an exact-name match
     * among the root assets. An IOException while listing assets yields false.
     */
    public static boolean checkGameResExists(Context context, String gamePackage) {
        try {
            File file = new File(BASE_PATH + File.separator + gamePackage);
            if (file.exists()) {
                Log.e(TAG, "本地存在");
                return true;

            } else {
                String[] list = context.getAssets().list("");
                if (list != null) {
                    for (String s : list) {
                        if (s.equals(gamePackage)) {
                            Log.e(TAG, s);
                            return true;
                        }
                    }
                }

            }
        } catch (IOException e) {

            e.printStackTrace();
            Log.e(TAG, " 异常资源不存在 ");
            return false;
        }
        return false;
    }

    /**
     * 检查游戏资源是否需要更新
     *
     * @param gameName
     * @return
     */
    public boolean needUpdateGame(String gameName) {
        // True when the remote entry has a higher version than the local file and an "http" URL,
        // or when the resource is absent both locally and in assets. Example: local file "1",
        // remote version 3 with an http URL gives true. A missing version file is created with -1,
        // which is below any non-negative remote version. updateGame also needs the URL to end in
        // "zip", so a true result here may end in an existence report rather than a download.
        int localVersion = getGameVersion(mContext, gameName);
        GameResInfo resInfo = gameResInfoMap.get(gameName);
        if (gameResInfoMap.isEmpty()) {
            checkUpDateHandler.sendEmptyMessage(1);
        }
        if ((resInfo != null && localVersion < resInfo.version && !TextUtils.isEmpty(resInfo.url) && resInfo.url.startsWith("http")) || !checkGameResExists(mContext, gameName)) {
            return true;
        }
        return false;
    }


    /**
     * Reads "<gameName>VersionFile" under BASE_PATH; -1 when the file is missing or empty.
     */
    public int getGameVersion(Context context, String gameName) {
        return readVersionFile(gameName + "VersionFile");
    }


    /**
     * Overwrites "<gameName>VersionFile" with the given number; used to seed bundled games at
     * version 1.
     */
    public void setGameVersion(String gameName, int version) {
        writeVersionFile(gameName + "VersionFile", version);
    }


    /**
     * BASE_PATH first points at the files dir so "currentApkVersion" is written there, then
     * narrows to files/<versionCode>, e.g. files/12, made with a single mkdir. Each app version
     * therefore reads its own version files and unpacked resources. Failures are only printed, and
     * repeated calls compute the same path.
     */
    private void initBasePath(Context context) {
        packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            iconDrawable = packageManager.getApplicationIcon(packageInfo.packageName);
            Log.e(TAG, "current versionCode:" + packageInfo.versionCode);
            currentVersionCode = packageInfo.versionCode;
            BASE_PATH = context.getFilesDir().getAbsoluteFile() + "";
            writeVersionFile("currentApkVersion", currentVersionCode);
            BASE_PATH = context.getFilesDir().getAbsoluteFile() + File.separator + currentVersionCode;
            File file = new File(BASE_PATH);
            if (file.exists() && file.isDirectory()) {
                Log.e(TAG, (BASE_PATH + "存在"));
            } else {
                Log.e(TAG, (BASE_PATH + "不存在"));
                if (file.mkdir()) {
                    Log.e(TAG, (BASE_PATH + "创建成功"));
                } else {
                    Log.e(TAG, (BASE_PATH + "创建失败"));

                }
            }
            Log.e(TAG, BASE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查更新
     *
     * @param context
     * @param activity
     */
    public void checkUpdate(Application context, Activity activity, boolean isDebug, ApkUpdateListener apkUpdateListener) {
        // Stores context, activity, debug flag and listener, then runs the first-run seeding and
        // starts the version check thread.
        this.isDebug = isDebug;
        mActivity = activity;
        mContext = context;
        initBasePath(context);
        this.apkUpdateListener = apkUpdateListener;
        showLastUpdateDialog();
    }

    /**
     * 检查更新
     *
     * @param context
     * @param activity
     */
    public void checkUpdate(Application context, Activity activity, boolean isDebug, boolean isCheck, ApkUpdateListener apkUpdateListener) {
        // With isCheck false the remote check is skipped and reallyCheck calls showNext at once.
        this.isDebug = isDebug;
        mActivity = activity;
        mContext = context;
        initBasePath(context);
        this.apkUpdateListener = apkUpdateListener;
        if (isCheck) {
            showLastUpdateDialog();
        } else {
            reallyCheck();
        }
    }

    /**
     * Hands tmpIndexUrl to the listener; without a listener the startup flow stops here with only
     * a log line.
     */
    final void showNext() {

        if (apkUpdateListener != null) {
            Log.e(TAG, "进入游戏：");
            apkUpdateListener.showNextActivity(tmpIndexUrl);
        } else {
            Log.e(TAG, "回调为空");
        }
    }

    private String checkLocalIndex(String localIndexUrl) {
        int version = readVersionFile();
        if (version > -1) {//本地版本有效时尝试使用本地index
            String path = BASE_PATH + File.separator + version;
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                path += File.separator + "index.html";
                if (new File(path).exists()) {
                    localIndexUrl = "file://" + path;
                }
            }
        }
        return localIndexUrl;
    }

    /**
     * Joins all lines and parses them as a decimal integer; an empty file gives -1. A missing file
     * is created holding "-1" and -1 is returned, so a read can write to disk. Non-numeric content
     * throws NumberFormatException to the caller, as it is not caught here.
     */
    private int readVersionFile(String name) {
        File file = new File(BASE_PATH + File.separator + name);
        if (file.exists()) {
            try {
                StringBuilder content = new StringBuilder();
                FileInputStream inputStream = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    content.append(line);
                }
                bufferedReader.close();
                String string = content.toString();
                if (TextUtils.isEmpty(string)) {
                    return -1;
                }
                return Integer.parseInt(string);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            try {
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write((-1 + "").getBytes());
                outputStream.close();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Shorthand for the "versionFile" entry under BASE_PATH.
     */
    private int readVersionFile() {
        return readVersionFile("versionFile");
    }

    /**
     * Shorthand writing the "versionFile" entry under BASE_PATH.
     */
    boolean writeVersionFile(int version) {
        return writeVersionFile("versionFile", version);
    }

    /**
     * Creates the file if needed, then overwrites its whole content with the decimal text, e.g. 7
     * becomes "7"; returns false on any IOException.
     */
    public boolean writeVersionFile(String name, int version) {
        String path = BASE_PATH + File.separator + name;
        Log.e(TAG, "writeVersionFile：" + path + ">>>>内容" + version);
        File file = new File(path);
        if (!file.exists()) {
            try {
                boolean newFile = file.createNewFile();
                Log.e(TAG, "writeVersionFile：" + path + ">>>>内容" + version + "结果：" + newFile);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write((version + "").getBytes());
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With an APK URL the download dialog is shown, and forceUpdate hides its No button so the
     * only choice left is to download. With no URL the flow moves on to the game hall check.
     */
    private void showUpdateDialog() {
        if (!TextUtils.isEmpty(apkUrl)) {
            downloadDialog = new DownloadDialog(mActivity, clickCallback);
            downloadDialog.show();
            if (forceUpdate) {
                downloadDialog.btnNo.setVisibility(View.GONE);
            }
        } else {
            checkGameHallVersion();
        }
    }

    /**
     * Yes starts the APK download on a new thread and reports through updateHandler. No closes the
     * dialog and continues startup without updating.
     */
    DownloadDialog.ClickCallback clickCallback = new DownloadDialog.ClickCallback() {
        @Override
        public void onYes() {

            new Thread(new DownLoadRunnable(mContext, apkUrl, updateHandler)).start();
            Toast.makeText(mActivity, "正在下载...", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNo() {//强制更新时此按钮被移除
            downloadDialog.dismiss();
            showNext();
        }
    };
    private ApkUpdateListener apkUpdateListener;


    /**
     * Shows the notice dialog only when the config's "notice" value starts with "http"; the dialog
     * is built on the activity's UI thread, and its buttons have no handlers.
     */
    public void showNotice(Activity activity) {
        Log.e("ryw", "" + noticeImg);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(noticeImg) && noticeImg.startsWith("http")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDialog = new UpdateDialog(activity, new UpdateDialog.ClickCallback() {
                                @Override
                                public void onYes() {

                                }

                                @Override
                                public void onNo() {

                                }
                            }, noticeImg);
                            updateDialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same write as writeVersionFile, but to an absolute path given by the caller.
     */
    public boolean writeVersionFileAndPath(String path, int version) {
        Log.e(TAG, "writeVersionFile：" + path + ">>>>内容" + version);
        File file = new File(path);
        if (!file.exists()) {
            try {
                boolean newFile = file.createNewFile();
                Log.e(TAG, "writeVersionFile：" + path + ">>>>内容" + version + "结果：" + newFile);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write((version + "").getBytes());
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts the expansion file main.<versionCode>.<packageName>.obb from the obb dir into
     * BASE_PATH; versionCode 12 and package a.b give main.12.a.b.obb. An ObbVersionFile value of
     * -1, including a freshly created file, means not yet extracted. The version is recorded only
     * after UnZipFolder returns without an exception, so a failed extraction is tried again on the
     * next call. Since BASE_PATH is per app version, an app update extracts again.
     */
    public void unzipObb(final Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String obbFilePath = context.getObbDir().getPath();
        int res = -1;
        try {
            res = getInstance(context).readVersionFile("ObbVersionFile");
            if (res == -1) {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                final int versionCode = pi.versionCode;
                final String obbPath = obbFilePath + File.separator + "main" + "." + versionCode + "." + packageName + ".obb";
                Log.e(TAG, "obbPath:" + obbPath);
                File file = new File(obbPath);
                if (file.exists()) {
                    // Set before extraction starts, so it means the file was found, not that
                    // unzipping succeeded.
                    obbFileExist = true;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                ZipUtil.UnZipFolder(obbPath, BASE_PATH);
                                getInstance(context).writeVersionFile("ObbVersionFile", versionCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "解压失败2：" + e.getLocalizedMessage());
                            }
                        }
                    }.start();
                } else {
                    Log.e(TAG, "obb文件不存在");
                }
            } else {
                Log.e(TAG, "obb已经解压");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "查找obb失败");
        } catch (Exception e) {
            Log.e(TAG, "解压失败：" + e.getLocalizedMessage());
        }
    }

    /**
     * True only after unzipObb found the expansion file during this process.
     */
    private boolean obbFileExist = false;

    /**
     * Shows a toast when unzipObb has not found the expansion file; it must be called after
     * unzipObb to mean anything.
     */
    public void noObbFile(final Activity activity) {
        if (!obbFileExist) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Obb File Download Failed", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
