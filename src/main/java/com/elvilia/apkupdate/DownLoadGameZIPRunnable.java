/*
 * Downloads one game's resource zip through the system DownloadManager, reports each status to an
 * optional handler, and unpacks the finished file into a folder named after the game. run calls
 * startDownload, which builds the request (setting filePath as a side effect), enqueues it, then
 * blocks in the polling loop. A paused or failed download is removed and enqueued again from a
 * Timer thread after 2 seconds until tryCount passes 10. Success leads to upZipFile, which
 * extracts the zip and records zipVersion. Handler messages use DownloadManager status codes as
 * what, plus the manager's SHOWTOAST, UNZIP_SUCCESS and ZIP_NOT_EXITS.
 */
package com.elvilia.apkupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownLoadGameZIPRunnable implements Runnable {

    private static final String TAG = "DownLoadGameZIPRunnable";

    private Context mContext;

    private String url;

    private Handler handler;

    /**
     * Set by CreateRequest before the download is enqueued, then read by the success message and
     * upZipFile.
     */
    private String filePath = "";

    /**
     * Written to the game's version file once extraction succeeds.
     */
    private int zipVersion = -1;

    private String gameName;

    /**
     * Counts retries; read by the polling thread and incremented on Timer threads.
     */
    private int tryCount = 0;

    public DownLoadGameZIPRunnable(Context mContext, String url, String gameName, int zipVersion, Handler handler) {
        this.zipVersion = zipVersion;
        this.mContext = mContext;
        this.gameName = gameName;
        this.url = url;
        Log.e(TAG, "下载地址：" + url);
        this.handler = handler;
    }


    /**
     * Blocks the calling thread until the first attempt reaches success, failure, pause or an
     * exception; retries continue on Timer threads.
     */
    public void run() {
        // 设置为后台线程优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        startDownload();
    }

    /*
     * 开始下载
     */
    private long startDownload() {
        DownloadManager dm = (DownloadManager) mContext
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // CreateRequest runs before enqueue, so filePath is set and any old copy deleted before
        // the system starts writing.
        long id = dm.enqueue(CreateRequest(url));
        queryDownloadProgress(id, dm);
        return id;
    }


    /**
     * Queries the single row for id repeatedly and branches on its status. The loop ends on
     * success, failure, pause or any exception; an exception sends no handler message. If the
     * cursor has no row, nothing is reported and the query is repeated.
     */
    private void queryDownloadProgress(long id, DownloadManager dm) {
        boolean goOn = true;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        while (goOn) {
            try {
                Cursor cursor = dm.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    switch (status) { // 判断下载状态，进行相关操作
                        case DownloadManager.STATUS_PENDING:
                            Log.e(TAG, "下载新版本准备下载");
                            if (handler != null) {
                                handler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
                            }
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            int totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            long totalSizeBytes = cursor.getLong(totalSizeIndex); // 文件总大小
                            columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            long downLoadSize = cursor.getLong(columnIndex); // 目前文件大小
                            // Whole percent, truncated. For example, 512 of 2048 bytes gives 25.
                            // An unknown total, reported as zero or less, gives 0.
                            int progress = totalSizeBytes > 0 ? (int) (downLoadSize * 100 / totalSizeBytes) : 0; // 当前进度
                            Log.e(TAG, "进度：" + progress);
                            if (handler != null) {
                                handler.obtainMessage(DownloadManager.STATUS_RUNNING, progress)
                                        .sendToTarget();
                            }
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            Log.e(TAG, "下载新版本下载停止");
                            // The old entry is removed so the retry starts as a new download with
                            // its own id.
                            dm.remove(id);
                            // tryCount starts at 0 and is checked before the timer increments it,
                            // so retries happen at counts 0 through 10, eleven in all. After that
                            // the handler receives STATUS_PAUSED with no object.
                            if (tryCount <= 10) {
                                final Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel(); // 本次重试后结束该计时线程
                                        tryCount++;
                                        // The retry runs on the Timer's thread with a new id and a
                                        // new polling loop there, while this loop ends through
                                        // goOn.
                                        startDownload();
                                    }
                                };
                                timer.schedule(timerTask, 2000);
                                // The network warning is posted on even counts (0, 2, 4, and so
                                // on), which is every other retry.
                                if(tryCount % 2 == 0 && handler != null){
                                    Message message = Message.obtain();
                                    message.obj = "请确保网络正常";
                                    message.what = ApkUpdateManager.SHOWTOAST;
                                    handler.sendMessage(message);
                                }
                            } else if (handler != null) {
                                handler.obtainMessage(DownloadManager.STATUS_PAUSED).sendToTarget();
                            }
                            goOn = false;
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Log.e(TAG, "下载新版本成功");
                            if (handler != null) {
                                // filePath goes to the handler before extraction. UNZIP_SUCCESS or
                                // ZIP_NOT_EXITS follows from upZipFile on this same thread.
                                handler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL, filePath).sendToTarget();
                            }
                            upZipFile();
                            goOn = false;
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Log.e(TAG, "下载新版本下载失败");
                            dm.remove(id);
                            // Same retry rule as a pause, but after the limit the handler receives
                            // STATUS_FAILED.
                            if (tryCount <= 10) {
                                Log.e(TAG, "重试");
                                final Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel(); // 本次重试后结束该计时线程
                                        tryCount++;
                                        startDownload();
                                    }
                                };
                                timer.schedule(timerTask, 2000);
                                if(tryCount % 2 == 0 && handler != null){
                                    Message message = Message.obtain();
                                    message.obj = "请确保网络正常";
                                    message.what = ApkUpdateManager.SHOWTOAST;
                                    handler.sendMessage(message);
                                }
                            } else if (handler != null) {
                                handler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                            }
                            goOn = false;
                            break;
                    }

                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void upZipFile() {
        File file = new File(filePath);
        if (file.exists()) {
            try {
                // Extraction goes to BASE_PATH/<gameName>. The version is recorded only if this
                // call returns normally.
                ZipUtil.UnZipFolder(filePath, ApkUpdateManager.BASE_PATH + File.separator + gameName);
                // The version file key is the game name plus "VersionFile"; for example, game hall
                // gives hallVersionFile.
                ApkUpdateManager.getInstance(mContext).writeVersionFile(gameName + "VersionFile", zipVersion);
            } catch (Exception e) {
                e.printStackTrace();
                // 解压或写版本失败，按资源不存在上报，不报成功
                if (handler != null) {
                    handler.obtainMessage(ApkUpdateManager.ZIP_NOT_EXITS).sendToTarget();
                }
                return;
            }
            if (handler != null) {
                handler.obtainMessage(ApkUpdateManager.UNZIP_SUCCESS).sendToTarget();
            }
            LogUtil.log("创建新版本成功");
        } else {
            if (handler != null) {
                handler.obtainMessage(ApkUpdateManager.ZIP_NOT_EXITS).sendToTarget();
            }
            Log.e(TAG, filePath + "不存在");
        }
    }

    /**
     * 构造请求
     */
    private DownloadManager.Request CreateRequest(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 不在通知栏显示
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_HIDDEN);
        String name = url.substring(url.lastIndexOf("/"));
        filePath = mContext.getExternalFilesDir("") + "/Download" + name;
        Log.e(TAG, "path===" + filePath);
        File file = new File(filePath);
        // Removes a file from an earlier run at the same path before the new download is written
        // there.
        if (file.exists()) { // 如果存在先删除原文件
            file.delete();
        }
        // 设置下载的文件存储路径
        request.setDestinationInExternalFilesDir(mContext,
                Environment.DIRECTORY_DOWNLOADS, name.replace("/", ""));
        return request;
    }
}
