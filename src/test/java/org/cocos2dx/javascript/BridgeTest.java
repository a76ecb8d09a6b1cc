package org.cocos2dx.javascript;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String SUCCESS = "window.androidAdapter.videoSuccess();";
    private final ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
    private final JsBridge bridge = AppActivity.jsBridge;

    @After
    public void reset() throws Exception {
        TestSupport.resetStatics();
    }

    /** Lets the reward ad load and play until it closes (within 10 ms), then returns. */
    private void untilRewardClosed() {
        for (int i = 0; i < 300 && !TestSupport.logs("qygad").contains("onRewardClose"); i++) {
            TestSupport.idle(10);
        }
    }

    @Test
    public void rewardVideoTellsTheGameHalfASecondAfterTheAd() throws Exception {
        bridge.videoAD();
        bridge.videoAD();
        untilRewardClosed();
        assertEquals(Arrays.asList("onReward", "onRewardClose"), TestSupport.logs("qygad"));
        TestSupport.idle(450);
        assertEquals(Collections.emptyList(), TestSupport.evals());
        TestSupport.idle(100);
        assertEquals(Collections.singletonList(SUCCESS), TestSupport.evals());
        TestSupport.idle(2000);
        assertEquals(1, TestSupport.evals().size());
    }

    @Test
    public void onX7TheRewardWaitsASecondAndBannersPauseFiveSeconds() throws Exception {
        ShadowBuild.setModel("PD-X7");
        bridge.videoAD();
        untilRewardClosed();
        TestSupport.idle(950);
        assertEquals(Collections.emptyList(), TestSupport.evals());
        TestSupport.idle(100);
        assertEquals(Collections.singletonList(SUCCESS), TestSupport.evals());
        bridge.showBanner();
        TestSupport.idle(10);
        assertTrue(!TestSupport.logs("JuHeAdSdk").contains("showbanner"));
        TestSupport.idle(4000);
        bridge.showBanner();
        TestSupport.idle(10);
        assertTrue(TestSupport.logs("JuHeAdSdk").contains("showbanner"));
    }

    @Test
    public void offlineRewardVideoFailsAndResumesAudioOnlyInFront() {
        TestSupport.offline();
        bridge.videoAD();
        TestSupport.idle(10);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("window.androidAdapter.videoFailed();", "cc.audioEngine.resumeAll();"), TestSupport.evals());

        game.pause();
        bridge.videoAD();
        TestSupport.idle(10);
        assertEquals(3, TestSupport.evals().size());
    }

    @Test
    public void interstitialAndFullVideoShowWhenLoadedElseLoad() {
        bridge.showAD();
        TestSupport.idle(400);
        bridge.showAD();
        TestSupport.idle(10);
        assertEquals(1, Collections.frequency(TestSupport.logs("JuHeAdSdk"), "新插屏加载成功直接显示"));

        bridge.fullVideoAd();
        bridge.fullVideoAd();
        TestSupport.idle(10);
        assertEquals(1, Collections.frequency(TestSupport.logs("JuHeAdSdk"), "全屏视频加载成功直接显示"));
        TestSupport.idle(400);
        bridge.fullVideoAd();
        assertEquals(2, Collections.frequency(TestSupport.logs("JuHeAdSdk"), "全屏视频加载成功直接显示"));
    }

    @Test
    public void bannerLoadsThenShowsAtTheBottomAndCloses() {
        bridge.showBanner();
        TestSupport.idle(400);
        ViewGroup content = game.get().findViewById(android.R.id.content);
        FrameLayout banners = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banners.getLayoutParams()).gravity);
        assertEquals(0, banners.getChildCount());
        bridge.showBanner();
        TestSupport.idle(10);
        assertEquals(1, banners.getChildCount());
        bridge.closeBanner();
        TestSupport.idle(10);
        assertEquals(0, banners.getChildCount());
        TestSupport.idle(400);
        bridge.showBanner();
        TestSupport.idle(10);
        assertEquals(1, banners.getChildCount());

        // A new game screen gets the banner on its own screen, not in the old one's container.
        ViewGroup newContent = Robolectric.buildActivity(AppActivity.class).setup().get().findViewById(android.R.id.content);
        AppActivity.jsBridge.showBanner();
        TestSupport.idle(400);
        AppActivity.jsBridge.showBanner();
        TestSupport.idle(10);
        assertEquals(1, ((ViewGroup) newContent.getChildAt(newContent.getChildCount() - 1)).getChildCount());
    }

    @Test
    public void everyPurchaseAnswersBuyFailed() {
        bridge.pay(0);
        bridge.pay(1);
        bridge.pay(13);
        bridge.paySuccess();
        TestSupport.idle(10);
        String failed = "GameD.androidSend.buyFaild();";
        assertEquals(Arrays.asList(failed, failed, failed, "GameD.androidSend.buySuccess();"), TestSupport.evals());
        assertTrue(bridge.showGGBtn(2));
    }

    @Test
    public void analyticsReachTheLogAndTheLevelCalls() {
        bridge.tongji("{\"a\":1}");
        bridge.tongjiBeginLevel("3");
        bridge.tongjiCompletedLevel("3");
        bridge.tongjiFailedLevel("4", "boss");
        bridge.tongjiFailedLevel("5");
        assertEquals(Collections.singletonList("{\"a\":1}"), TestSupport.logs("qygad"));
        assertTrue(TestSupport.logs("TalkingData").containsAll(Arrays.asList(
                "mission begin 3", "mission completed 3", "mission failed 4 cause boss", "mission failed 5 cause ")));
    }

    @Test
    public void submitPostDataPostsTheFormAndReturnsTheBodyOnlyOn200() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "张 三");
        params.put("id", "7");
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.answer("/form", 200, "ok".getBytes()).answer("/bad", 500, "no".getBytes());
            assertEquals("ok", JsBridge.submitPostData(server.url("/form"), params, "UTF-8"));
            assertEquals("POST /form name=%E5%BC%A0+%E4%B8%89&id=7", server.requests.get(0));
            assertEquals("", JsBridge.submitPostData(server.url("/bad"), params, "UTF-8"));
        }
        assertEquals("", JsBridge.submitPostData("http://127.0.0.1:1/form", params, "UTF-8"));
    }
}
