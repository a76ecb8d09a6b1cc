package com.elvilia.toponlib;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.TestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> calls = new ArrayList<>();
    private final JuHeAdListener listener = new JuHeAdListener() {
        @Override
        public void showSuccess() {
            calls.add("showSuccess");
        }

        @Override
        public void close() {
            calls.add("close");
        }

        @Override
        public void showFailed() {
            calls.add("showFailed");
        }
    };
    private JuHeAdSdk sdk;

    @Before
    public void freshSdk() throws Exception {
        TestSupport.setStatic(JuHeAdSdk.class, "instance", null);
        sdk = JuHeAdSdk.getInstance();
    }

    @After
    public void reset() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void activityPhaseFirstIsReplayedByTheApplicationPhase() {
        sdk.initOnActivity(activity, "banner", "chaping", "video");
        sdk.showBanner(listener);
        TestSupport.idle(1000);
        assertEquals(Collections.emptyList(), calls);

        sdk.initOnApplication(app, "app", "user", Activity.class, false);
        TestSupport.idle(400);
        sdk.showVideo(listener);
        TestSupport.idle(10);
        assertEquals(Collections.singletonList("showSuccess"), calls);
    }

    @Test
    public void fourIdFormPreloadsTheInterstitial() {
        sdk.initOnApplication(app, "app", "user", Activity.class, false);
        sdk.initOnActivity(activity, "banner", "chaping", "video");
        sdk.showChaPing(listener);
        TestSupport.idle(400);
        assertEquals(Collections.emptyList(), calls);
        sdk.showChaPing(listener);
        TestSupport.idle(10);
        assertEquals(Collections.singletonList("showSuccess"), calls);
    }

    @Test
    public void splashAdNeedsInitGoesIntoTheContainerAndClosesWhenOver() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        sdk.showSplashAd(activity, container, "splash", listener);
        assertEquals(Collections.singletonList("showFailed"), calls);

        sdk.initOnApplication(app, "app", "user", Activity.class, false);
        calls.clear();
        sdk.showSplashAd(activity, container, "splash", listener);
        TestSupport.idle(400);
        assertEquals(1, container.getChildCount());
        assertEquals(Collections.emptyList(), calls);
        TestSupport.idle(3000);
        assertEquals(Collections.singletonList("close"), calls);
    }

    @Test
    public void emptyIdsFailAndMd5IsLowercaseHex() {
        sdk.initOnApplication(app, "app", "user", Activity.class, false);
        sdk.initOnActivity(activity, "", "", "", "");
        sdk.showVideo(listener);
        sdk.showBanner(listener);
        sdk.showChaPing(listener);
        FrameLayout container = new FrameLayout(activity);
        sdk.showSplashAd(activity, container, "", listener);
        TestSupport.idle(400);
        assertEquals(Arrays.asList("showFailed", "showFailed", "showFailed", "showFailed"), calls);

        assertEquals("900150983cd24fb0d6963f7d28e17f72", JuHeAdSdk.md5("abc"));
    }
}
