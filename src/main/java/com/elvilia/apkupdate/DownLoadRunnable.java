/*
 * Downloads an APK through the system DownloadManager to a fixed file name and, when it completes,
 * sends the "INSTALL_ACTION" broadcast so InstallApkBroadcast can install it. Each construction
 * registers a new receiver for that action on mContext. run lowers the thread priority and blocks
 * while the download's status is polled. Every state change goes to an optional handler, keyed by
 * the DownloadManager status code. Unlike the zip downloaders, there are no retries and no
 * extraction.
 */
package com.elvilia.apkupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class DownLoadRunnable implements Runnable {
    private Context mContext;

    private String url;

    private Handler handler;

    public DownLoadRunnable(Context mContext, String url, Handler handler) {
        this.mContext = mContext;
        this.url = url;
        this.handler = handler;
        //注册广播接收者，当新版本apk文件下载完成时安装该apk
        mContext.registerReceiver(new InstallApkBroadcast(), new IntentFilter("INSTALL_ACTION"));
    }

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
        // CreateRequest deletes the previous file at the fixed path before the download is
        // enqueued.
        long id = dm.enqueue(CreateRequest(url));
        queryDownloadProgress(id, dm);
        return id;
    }


    /**
     * Polls the one row for id until success, failure or an exception; pauses keep the loop
     * running. An exception ends polling with no handler message, and an empty cursor is simply
     * queried again.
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
                            Log.e("app", "下载新版本准备下载");
                            if (handler != null) {
                                handler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
                            }
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            int totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            long totalSizeBytes = cursor.getLong(totalSizeIndex); // 文件总大小
                            columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            long downLoadSize = cursor.getLong(columnIndex); // 目前文件大小
                            // For example, 3,000,000 of 12,000,000 bytes gives 25. A total of zero
                            // or less gives 0.
                            int progress = totalSizeBytes > 0 ? (int) (downLoadSize * 100 / totalSizeBytes) : 0; // 当前进度
                            if (handler != null) {
                                handler.obtainMessage(DownloadManager.STATUS_RUNNING, progress)
                                        .sendToTarget();
                            }
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            // 暂停（如等待网络）后下载管理器会自动继续，继续查询，下载完成后仍发安装广播
                            Log.e("app", "下载新版本下载停止");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Log.e("app", "下载新版本成功");
                            if (handler != null) {
                                // Unlike the zip downloaders, the success message carries no file
                                // path.
                                handler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL).sendToTarget();
                            }
                            Intent intent = new Intent("INSTALL_ACTION"); //通过广播进行下载的app安装; 该广播在InstallApkBroadcast.java接收
                            // The intent carries no data, so the receiver must locate the APK
                            // itself.
                            mContext.sendBroadcast(intent);
                            goOn = false;
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Log.e("app", "下载新版本下载失败");
                            if (handler != null) {
                                // A failed download is reported once and not retried.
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

    /**
     * 构造请求
     */
    private DownloadManager.Request CreateRequest(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 不在通知栏显示
		request.setNotificationVisibility(
        		DownloadManager.Request.VISIBILITY_HIDDEN);
        // The name is fixed, so each new download replaces the previous APK. DIRECTORY_DOWNLOADS
        // below resolves to this same Download folder.
        String path = mContext.getExternalFilesDir("") + "/Download/MyApp_gg.apk";
        System.out.println("path =====" + path);
        File file = new File(path);
        if (file.exists()) { // 如果存在先删除原文件
            file.delete();
        }
        // 设置下载的文件存储路径
        request.setDestinationInExternalFilesDir(mContext,
                Environment.DIRECTORY_DOWNLOADS, "MyApp_gg.apk");
        return request;
    }
}
