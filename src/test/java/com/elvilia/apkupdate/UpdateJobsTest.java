package com.elvilia.apkupdate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.cocos2dx.javascript.TestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private static final String LOCAL_INDEX = "file:///android_asset/web/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final String[] next = new String[1];

    @After
    public void reset() throws Exception {
        TestSupport.resetStatics();
    }

    /** The update check as the splash runs it; the game starts when next is set. */
    private ApkUpdateManager check() {
        ApkUpdateManager manager = ApkUpdateManager.getInstance(app);
        manager.checkUpdate(app, activity, false, url -> next[0] = url);
        return manager;
    }

    private DownloadDialog downloadDialog() throws InterruptedException {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        return (DownloadDialog) ShadowDialog.getLatestDialog();
    }

    private File base(String name) {
        return new File(ApkUpdateManager.BASE_PATH, name);
    }

    @Test
    public void newerApkIsDownloadedAndInstalled() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.config("{\"versionCode\":2,\"apkUrl\":\"http://127.0.0.1:1/new.apk\"}");
            check();
            DownloadDialog dialog = downloadDialog();
            assertEquals(View.VISIBLE, dialog.btnNo.getVisibility());
            dialog.findViewById(R.id.btn_yes).performClick();

            ShadowDownloadManager.ShadowRequest request = TestSupport.pendingDownload();
            assertEquals("http://127.0.0.1:1/new.apk", request.getUri().toString());
            TextView text = (TextView) dialog.findViewById(R.id.mTextView);
            request.setTotalSize(200);
            request.setBytesSoFar(100);
            request.setStatus(DownloadManager.STATUS_RUNNING);
            // While running, the download thread reports progress without pause: take a few reports only.
            for (int i = 0; i < 200 && !text.getText().toString().endsWith("%"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals("50%", text.getText().toString());
            // A pause (waiting for the network) is no failure: the prompt stays and the download goes on.
            request.setStatus(DownloadManager.STATUS_PAUSED);
            Thread.sleep(100);
            TestSupport.idle(100);
            assertTrue(dialog.isShowing());

            TestSupport.finishDownload(request, new byte[]{1, 2, 3});
            Intent[] install = new Intent[1];
            TestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals("安装中...", text.getText().toString());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertTrue(request.getDestination().getPath().endsWith("Download/MyApp_gg.apk"));
            assertNull(next[0]);
        }
    }

    @Test
    public void forcedUpdateHidesNoAndAFailedDownloadStartsTheGame() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.config("{\"versionCode\":2,\"apkUrl\":\"http://127.0.0.1:1/new.apk\",\"force\":1}");
            check();
            DownloadDialog dialog = downloadDialog();
            assertEquals(View.GONE, dialog.btnNo.getVisibility());
            dialog.findViewById(R.id.btn_yes).performClick();
            TestSupport.pendingDownload().setStatus(DownloadManager.STATUS_FAILED);
            TestSupport.waitFor(() -> next[0] != null);
            assertEquals("请在连接网络下更新游戏", ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            assertEquals(LOCAL_INDEX, next[0]);
        }
    }

    @Test
    public void noClosesThePromptAndStartsTheGame() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.config("{\"versionCode\":2,\"apkUrl\":\"http://127.0.0.1:1/new.apk\"}");
            check();
            DownloadDialog dialog = downloadDialog();
            dialog.findViewById(R.id.btn_no).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(LOCAL_INDEX, next[0]);
        }
    }

    @Test
    public void newerGameHallIsDownloadedAndUnpacked() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.config("{\"versionCode\":1,\"resList\":[{\"name\":\"game0\",\"version\":3,\"url\":\"http://127.0.0.1:1/game0.zip\"}]}");
            ApkUpdateManager manager = check();
            ShadowDownloadManager.ShadowRequest request = TestSupport.pendingDownload();
            assertEquals("http://127.0.0.1:1/game0.zip", request.getUri().toString());
            assertNull(next[0]);
            TestSupport.finishDownload(request, LibraryTest.zip("hall"));
            TestSupport.waitFor(() -> next[0] != null);
            assertEquals("hall", LibraryTest.read(base("game0/js/main.js")));
            assertEquals(3, manager.getGameVersion(app, "game0"));
            assertTrue(ApkUpdateManager.BASE_PATH.endsWith("files" + File.separator + "1"));
        }
    }

    @Test
    public void failedGameDownloadIsRetriedThenTheGameStarts() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.config("{\"resList\":[{\"name\":\"game0\",\"version\":3,\"url\":\"http://127.0.0.1:1/game0.zip\"}]}");
            check();
            int downloads = 0;
            while (next[0] == null) {
                TestSupport.pendingDownload().setStatus(DownloadManager.STATUS_FAILED);
                downloads++;
                TestSupport.waitFor(() -> next[0] != null || pendingExists());
            }
            assertEquals(12, downloads);
            // 请确保网络正常 on every other try (6 of 11 retries), then the failure itself.
            assertTrue(ShadowToast.showedToast("请确保网络正常"));
            assertEquals(7, ShadowToast.shownToastCount());
            assertEquals("请在连接网络下更新游戏", ShadowToast.getTextOfLatestToast());
            assertEquals(LOCAL_INDEX, next[0]);
            assertFalse(base("game0").exists());
        }
    }

    private boolean pendingExists() {
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        for (long id = 0; id < 200; id++) {
            DownloadManager.Request request = shadowOf(dm).getRequest(id);
            if (request != null && shadowOf(request).getStatus() == 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void badAnswerOrNoServerFallsBackToTheLocalIndex() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.answer("/apk/com_szpld_hcrtwyx_nearme_tap/1/release_config.json", 500, new byte[0]);
            check();
            TestSupport.waitFor(() -> next[0] != null);
            assertEquals(LOCAL_INDEX, next[0]);
            assertEquals(1, server.requests.size());
        }
        next[0] = null;
        check();
        TestSupport.waitFor(() -> next[0] != null);
        assertEquals(LOCAL_INDEX, next[0]);
    }

    @Test
    public void noticeShowsTheConfiguredImage() throws Exception {
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.answer("/notice.png", 200, png.toByteArray());
            server.config("{\"notice\":\"" + server.url("/notice.png") + "\"}");
            ApkUpdateManager manager = check();
            TestSupport.waitFor(() -> next[0] != null);
            manager.showNotice(activity);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ImageView notice = (ImageView) dialog.findViewById(R.id.gonggao);
            TestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE);
            assertEquals(8, notice.getDrawable().getIntrinsicWidth());
            dialog.findViewById(R.id.btn_yes).performClick();
            assertFalse(dialog.isShowing());

            ShadowDialog.reset();
            server.config("{}");
            next[0] = null;
            check();
            TestSupport.waitFor(() -> next[0] != null);
            manager.showNotice(activity);
            TestSupport.idle(100);
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void obbIsUnpackedOnceAndAMissingOneIsReported() throws Exception {
        File obbDir = new File(app.getCacheDir(), "obb");
        // The host's part: Robolectric has no OBB folder of its own.
        Context host = new ContextWrapper(app) {
            @Override
            public File getObbDir() {
                return obbDir;
            }
        };
        ApkUpdateManager manager = ApkUpdateManager.getInstance(app);
        manager.unzipObb(host);
        manager.noObbFile(activity);
        TestSupport.idle(10);
        assertEquals("Obb File Download Failed", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        File obb = new File(obbDir, "main.1.com.szpld.hcrtwyx.nearme.tap.obb");
        obbDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(LibraryTest.zip("obb"));
        }
        manager.unzipObb(host);
        TestSupport.waitFor(() -> base("js/main.js").exists() && manager.getGameVersion(app, "Obb") == 1);
        manager.noObbFile(activity);
        assertNull(ShadowToast.getTextOfLatestToast());

        assertTrue(base("js/main.js").delete());
        manager.unzipObb(host);
        Thread.sleep(300);
        assertFalse(base("js/main.js").exists());
    }

    @Test
    public void webBundleIsUnpackedIntoItsVersionFolder() throws Exception {
        ApkUpdateManager.getInstance(app);
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
        new Thread(new DownLoadZIPRunnable(app, "http://127.0.0.1:1/web5.zip", 5, handler)).start();
        ShadowDownloadManager.ShadowRequest web5 = TestSupport.pendingDownload();
        web5.setStatus(DownloadManager.STATUS_PAUSED);
        Thread.sleep(100);
        TestSupport.finishDownload(web5, LibraryTest.zip("web"));
        TestSupport.waitFor(() -> messages.contains(ApkUpdateManager.UNZIP_SUCCESS));
        assertEquals("web", LibraryTest.read(base("5/js/main.js")));
        assertEquals("5", LibraryTest.read(base("versionFile")));

        new Thread(new DownLoadZIPRunnable(app, "http://127.0.0.1:1/web6.zip", 6, null)).start();
        TestSupport.finishDownload(TestSupport.pendingDownload(), LibraryTest.zip("web"));
        TestSupport.waitFor(() -> app.getSharedPreferences("zipAssets", 0).getBoolean("showUpdate", false));
        assertEquals("6", LibraryTest.read(base("versionFile")));

        // A broken zip is reported as missing, and the recorded version stays.
        new Thread(new DownLoadZIPRunnable(app, "http://127.0.0.1:1/web7.zip", 7, handler)).start();
        TestSupport.finishDownload(TestSupport.pendingDownload(), Arrays.copyOf(LibraryTest.zip("web"), 100));
        TestSupport.waitFor(() -> messages.contains(ApkUpdateManager.ZIP_NOT_EXITS));
        assertEquals(1, Collections.frequency(messages, ApkUpdateManager.UNZIP_SUCCESS));
        assertEquals("6", LibraryTest.read(base("versionFile")));
    }

    @Test
    public void gameResourceRules() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.config("{\"resList\":[{\"name\":\"game1\",\"version\":2,\"url\":\"http://127.0.0.1:1/game1.zip\"},"
                    + "{\"name\":\"game2\",\"version\":2,\"url\":\"ftp://127.0.0.1/game2.zip\"}]}");
            ApkUpdateManager manager = check();
            TestSupport.waitFor(() -> next[0] != null);

            assertEquals(-1, manager.getGameVersion(app, "game1"));
            assertEquals("-1", LibraryTest.read(base("game1VersionFile")));
            Files.write(base("game1VersionFile").toPath(), new byte[0]);
            assertEquals(-1, manager.getGameVersion(app, "game1"));
            assertTrue(manager.needUpdateGame("game1"));
            base("game1").mkdirs();
            manager.setGameVersion("game1", 2);
            assertFalse(manager.needUpdateGame("game1"));
            manager.setGameVersion("game1", 1);
            assertTrue(manager.needUpdateGame("game1"));

            base("game2").mkdirs();
            assertFalse(manager.needUpdateGame("game2"));
            assertTrue(manager.needUpdateGame("game9"));

            assertFalse(ApkUpdateManager.checkGameResExists(app, "game9"));
            int[] ended = {-1};
            UpdateResListener listener = new UpdateResListener() {
                @Override
                public void updateEnd(int i) {
                    ended[0] = i;
                }

                @Override
                public void updateProgress(int progress) {
                }
            };
            manager.updateGame(activity, "game9", listener);
            assertEquals(0, ended[0]);
            base("game9").mkdirs();
            assertTrue(ApkUpdateManager.checkGameResExists(app, "game9"));

            // A broken game zip ends the update with 0 and keeps the old version.
            ended[0] = -1;
            manager.updateGame(activity, "game1", listener);
            TestSupport.finishDownload(TestSupport.pendingDownload(), Arrays.copyOf(LibraryTest.zip("game"), 100));
            TestSupport.waitFor(() -> ended[0] != -1);
            assertEquals(0, ended[0]);
            assertEquals(1, manager.getGameVersion(app, "game1"));
        }
    }
}
