/*
 * Reads the installed package's version code and icon, downloads a JSON config from a URL built
 * from the package name, version code and build type, and copies the config's fields into the
 * shared ApkUpdateManager. All results go into the manager's fields rather than being returned. A
 * status other than 200 or 304, or any exception, marks the check failed, points tmpIndexUrl at
 * the bundled asset page and calls showNext. On success it fills gameResInfoMap from resList and
 * then either posts SHOW_UPDATE_DIALOG with the APK URL to updateHandler or calls
 * checkGameHallVersion.
 */
package com.elvilia.apkupdate;

import android.content.pm.PackageInfo;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class CheckVersionThread extends Thread {

    /**
     * The manager whose packageManager, mContext and isDebug this thread reads, and whose update
     * fields it writes.
     */
    final ApkUpdateManager manager;

    CheckVersionThread(ApkUpdateManager manager) {
        this.manager = manager;
    }
    public void run() {
        HttpURLConnection connection = null;
        try {
            // A lookup failure here throws, and the catch below falls back to the local page.
            PackageInfo info = this.manager.packageManager.getPackageInfo(this.manager.mContext.getPackageName(), 0);
            this.manager.iconDrawable = this.manager.packageManager.getApplicationIcon(info.packageName);
            Log.e(ApkUpdateManager.TAG, "current versionCode:" + info.versionCode);
            this.manager.currentVersionCode = info.versionCode;
            String configUrl = "https://res.example/apk/packagename/version/buildType_config.json";
            // Version is substituted before the package name, so a package name containing the
            // text "version" is left intact. For example, package com.foo.bar at versionCode 12 in
            // a debug build gives .../apk/com_foo_bar/12/debug_config.json.
            configUrl = configUrl.replace("version", "" + info.versionCode);
            configUrl = configUrl.replace("packagename", info.packageName.replace(".", "_"));
            configUrl = configUrl.replace("buildType", this.manager.isDebug ? "debug" : "release");
            if (this.manager.isDebug) {
                Log.e(ApkUpdateManager.TAG, configUrl);
            }
            // The current-millisecond query parameter makes every request URL different.
            URL url = new URL(configUrl + "?t=" + System.currentTimeMillis());
            connection = (HttpURLConnection)url.openConnection();
            // Only the connect timeout is set here, at 5 seconds.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() != 200 && connection.getResponseCode() != 304) {
                this.manager.checkVersionSuccess = false;
                Log.e(ApkUpdateManager.TAG, "使用本地资源2");
                this.manager.tmpIndexUrl = "file:///android_asset/web/index.html";
                this.manager.showNext();
                // This path also queues message 10 on checkUpDateHandler after 5 seconds; the
                // exception path below does not.
                this.manager.checkUpDateHandler.sendEmptyMessageDelayed(10, 5000L);
            } else {
                // initEnd is set as soon as the status is accepted, before the body is parsed. A
                // later parse failure reaches the catch, which clears checkVersionSuccess but
                // leaves initEnd true.
                ApkUpdateManager.initEnd = true;
                this.manager.checkVersionSuccess = true;
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer jsonBuffer = new StringBuffer();
                String currentLine = "";

                // readLine drops line breaks, so the lines are joined into one string before
                // parsing, which JSON tolerates.
                while((currentLine = reader.readLine()) != null) {
                    jsonBuffer.append(currentLine);
                }

                is.close();
                reader.close();
                connection.disconnect();
                Log.e(ApkUpdateManager.TAG, jsonBuffer.toString());
                JSONObject dataJson = new JSONObject(jsonBuffer.toString());
                // An absent key falls back to its default: useLocal true, numbers 0, strings
                // empty. force and nativeApk count as true only when equal to 1.
                this.manager.useLocal = dataJson.optBoolean("useLocal", true);
                this.manager.remoteVersionCode = dataJson.optInt("versionCode", 0);
                this.manager.remoteApkUrl = dataJson.optString("apkUrl", "");
                this.manager.remoteZipVersion = dataJson.optInt("zipVersion", 0);
                this.manager.remoteZipUrl = dataJson.optString("zipUrl", "");
                this.manager.forceUpdate = dataJson.optInt("force", 0) == 1;
                this.manager.nativeApk = dataJson.optInt("nativeApk", 0) == 1;
                this.manager.updateMessage = dataJson.optString("updateMessage", "");
                this.manager.resList = dataJson.optJSONArray("resList");
                this.manager.noticeImg = dataJson.optString("notice");
                if (this.manager.resList != null) {
                    for(int i = 0; i < this.manager.resList.length(); ++i) {
                        JSONObject jsonObject = this.manager.resList.optJSONObject(i);
                        if (jsonObject != null) {
                            // Entries are keyed by name, so a repeated name replaces the earlier
                            // entry, and an entry with no name is stored under "".
                            this.manager.gameResInfoMap.put(jsonObject.optString("name"), new GameResInfo(jsonObject.optString("name"), jsonObject.optInt("version"), jsonObject.optString("url")));
                            Log.e(ApkUpdateManager.TAG, jsonObject.optString("name"));
                        }
                    }
                }

                if (this.manager.remoteVersionCode > info.versionCode && !TextUtils.isEmpty(this.manager.remoteApkUrl) && this.manager.remoteApkUrl.startsWith("http") && this.manager.remoteApkUrl.endsWith("apk")) {
                    Log.e(ApkUpdateManager.TAG, "提示更新apk");
                    Message message = Message.obtain();
                    message.what = ApkUpdateManager.SHOW_UPDATE_DIALOG;
                    message.obj = this.manager.remoteApkUrl;
                    this.manager.updateHandler.sendMessage(message);
                } else {
                    Log.e(ApkUpdateManager.TAG, "不用更新apk");
                    this.manager.checkGameHallVersion();
                }
            }
        } catch (Exception e) {
            // This catch covers every step above, including JSON parsing after a successful
            // response.
            this.manager.checkVersionSuccess = false;
            e.printStackTrace();
            Log.e(ApkUpdateManager.TAG, "使用本地资源5");
            Log.e(ApkUpdateManager.TAG, "使用本地资源5" + e.getLocalizedMessage());
            Log.e(ApkUpdateManager.TAG, "使用本地资源5" + e.getMessage());
            Log.e(ApkUpdateManager.TAG, "使用本地资源5" + e.getCause());
            this.manager.tmpIndexUrl = "file:///android_asset/web/index.html";
            this.manager.showNext();
        } finally {
            // This covers the paths where the success branch's own disconnect was not reached.
            if (connection != null) {
                connection.disconnect();
            }
        }

    }
}
