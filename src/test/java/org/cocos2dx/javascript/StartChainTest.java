package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;

import com.szpld.hcrtwyx.nearme.tap.R;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.cocos2dx.javascript.util.NetworkStatusReceiver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        TestSupport.resetStatics();
    }

    private Intent nextScreen(JiangKangActivity splash) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Robolectric records the system's permission screen too; only the app's own screens count.
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private boolean agreed() {
        return app.getSharedPreferences("agree", 0).getBoolean("isagree", false);
    }

    @Test
    public void agreeLeadsThroughSplashToTheGame() throws Exception {
        PrivacyPolicyActivity privacy = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        assertEquals("file:///android_asset/web/yinsi.htm", shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        privacy.findViewById(R.id.btn_agree).performClick();
        assertTrue(agreed());
        assertTrue(privacy.isFinishing());
        Intent toSplash = shadowOf(privacy).getNextStartedActivity();
        assertEquals(JiangKangActivity.class.getName(), toSplash.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JiangKangActivity splash = Robolectric.buildActivity(JiangKangActivity.class, toSplash).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((splash.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals("1", new String(Files.readAllBytes(new File(splash.getFilesDir(), "currentApkVersion").toPath())));
        TestSupport.idle(500);
        assertFalse(splash.logosEnd);

        assertEquals(AppActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.logosEnd);
        assertTrue(splash.isFinishing());
        assertEquals("file:///android_asset/web/index.html", MainApplication.indexUrl);
    }

    @Test
    public void deniedPermissionsStillStartTheGameAndSettingsAskAgain() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        JiangKangActivity splash = Robolectric.setupActivity(JiangKangActivity.class);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("为保证游戏正常运行请授权", shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent bridgeIntent = nextScreen(splash);
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, bridgeIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertEquals(AppActivity.class.getName(), nextScreen(splash).getComponent().getClassName());

        ShadowAlertDialog.reset();
        shadowOf(splash).callOnActivityResult(1024, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals("为保证游戏正常运行请授权", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void offlineStartRegistersTheReceiverOnceAndStartsTheGame() throws Exception {
        TestSupport.offline();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 2; i++) {
            JiangKangActivity splash = Robolectric.setupActivity(JiangKangActivity.class);
            assertEquals(AppActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
            assertEquals("请连接网络并重启游戏", ShadowToast.getTextOfLatestToast());
        }
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());
        assertTrue(shadowOf(app).getReceiversForIntent(change).get(0) instanceof NetworkStatusReceiver);

        ShadowToast.reset();
        app.sendBroadcast(change);
        TestSupport.idle(10);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        TestSupport.idle(10);
        assertEquals("网络已连接，请重启游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksAgainAndQuitsWithoutStoringAgreement() {
        PrivacyPolicyActivity privacy = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        privacy.findViewById(R.id.btn_exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("不同意无法进入游戏", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle(10);
        assertTrue(privacy.isFinishing());
        assertFalse(agreed());
        assertNull(shadowOf(privacy).getNextStartedActivity());

        PrivacyPolicyActivity again = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        again.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        assertTrue(agreed());
        assertEquals(JiangKangActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondLauncherStartOnARunningTaskJustCloses() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<JiangKangActivity> controller = Robolectric.buildActivity(JiangKangActivity.class, launcher);
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        TestSupport.idle(2000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void gameStatusFollowsTheGameScreen() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(1, AppActivity.gameStatus);
        assertTrue(AppActivity.jsBridge != null);
        game.pause();
        assertEquals(0, AppActivity.gameStatus);
        game.resume();
        assertEquals(1, AppActivity.gameStatus);
    }
}
