/*
 * A singleton wrapper around the TTAdSdk ad library that loads and shows banner, interstitial
 * (chaping), full-screen video, rewarded video and splash ads for the host app. initOnApplication
 * initialises the library once. initOnActivity then binds the current Activity, stores the slot
 * ids, creates the shared TTAdNative loader and preloads ads. If initOnActivity runs first, it
 * only sets canInitActivity, and initOnApplication replays it once the library is ready. Each ad
 * type keeps its loaded ad object and a ready flag in fields. Show methods use the held ad when it
 * is ready and otherwise start a load, and close callbacks usually reload. Results reach callers
 * through JuHeAdListener (showSuccess, showFailed, close), and reward events go to the static
 * tdEventListener.
 */
package com.elvilia.toponlib;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class JuHeAdSdk {

    //穿山甲 ssp
    private TTNativeExpressAd mTTAd;
    /**
     * Loader created in initOnActivity for the current Activity; every load except splash and
     * initChaPingImg goes through it, so it must be set before loadVideo, loadFullVideo,
     * initChaPing or initBannerView run.
     */
    private TTAdNative mTTAdNative;
    /**
     * Current Activity: it runs load work on the UI thread, hosts the dislike dialog, is the
     * target of every show call and parents the banner container.
     */
    private Activity mActivity;
    Class nextActivity;

    /**
     * bannerListener is stored by showBanner; chaPingListener gets showSuccess when a shown
     * interstitial closes.
     */
    JuHeAdListener bannerListener, chaPingListener;
    /**
     * Receives "onReward" when a rewarded video plays to the end and "onRewardClose" when that
     * rewarded ad is then closed.
     */
    public static TdEventListener tdEventListener;

    private String TAG = "JuHeAdSdk";

    /**
     * An empty id makes showBanner, showChaPing and showVideo report showFailed at once without
     * loading.
     */
    private String bannerId = "", chapingId = "", fullvideoId = "", videoId = "";

    private static JuHeAdSdk instance;

    /**
     * Bottom-aligned container added to the Activity's content view; reset to null when
     * initOnActivity gets a different Activity, so initBannerView builds a fresh one there.
     */
    private FrameLayout view_root_banner;
    private TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Set by showVideo when no rewarded ad is ready; the next loadVideo result then shows the ad
     * right away, or reports failure if loading fails.
     */
    private boolean loadEndShowVideo = false;

    private JuHeAdListener videoListener;
    /**
     * True once initOnActivity has done its setup branch; showBanner does nothing while it is
     * false.
     */
    private boolean initEnd = false;

    private boolean landscape = false;
    /**
     * Records that initOnActivity arrived before the library was initialised, so initOnApplication
     * must replay it.
     */
    private boolean canInitActivity = false;

    private TTRewardVideoAd mTTRewardVideoAd = null;
    /**
     * True from a rewarded load until that ad is shown; showVideo needs this and a held ad to show
     * immediately.
     */
    private boolean isLoadRewardVideoAd = false;
    private boolean isLoadFullVideoAd = false;
    private boolean mIsLoaded = false;
    private TTNativeExpressAd mTTBannerAd;

    /**
     * True once a banner load returned at least one ad; showBanner renders only when this is set.
     */
    private boolean isLoadEndBanner = false;
    private boolean chapingShowRequested = false;
    private boolean isLoadEndChaping = false;
    /**
     * Shared by the initChaPing/showChaPing path and the initChaPingImg/showChaPingImg path, so a
     * load on either path replaces the ad held for the other.
     */
    private TTFullScreenVideoAd mttChapingAd = null;
    private boolean canShowBanner = true;

    /**
     * Set when a rewarded video plays to the end and checked on close to choose between
     * showSuccess and showFailed.
     */
    private boolean canReward = false;
    /**
     * Gate for showVideo: each accepted call clears it, and it is set again when the ad shows,
     * closes, is skipped, errors or fails to load, so calls made while a request is pending are
     * ignored.
     */
    private boolean canReport = true;

    private TTNativeExpressAd chapingImg;
    /**
     * Set by initOnApplication; blocks a second library init, makes showSplashAd fail before init,
     * and decides whether initOnActivity sets up now or defers.
     */
    private boolean isInitEnd = false;

    private JuHeAdSdk() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * all callers share one set of loaded ads and flags.
     */
    public static JuHeAdSdk getInstance() {
        if (instance == null) {
            instance = new JuHeAdSdk();
        }
        return instance;
    }

    /**
     * Only logs the map; nothing is stored.
     */
    public void initCustomMap(Map customs) {

        _log("initCustomMap：" + customs);
    }

    /**
     * All messages go out at error level under TAG.
     */
    private void _log(String msg) {
        Log.e(TAG, msg);
    }

    private boolean testDevice;

    /**
     * Four-id form: after library init it records the orientation, then preloads the rewarded
     * video and the interstitial. Before init it only stores the ids and sets canInitActivity.
     */
    public void initOnActivity(Activity activity, String bannerId, String chapingId, String videoId) {
        // A new Activity gets its own banner container; the old one stays with the old screen.
        if (mActivity != activity) view_root_banner = null;
        mActivity = activity;
        this.bannerId = bannerId;
        this.chapingId = chapingId;
        this.videoId = videoId;
        if (isInitEnd) {
            // Lets the library ask, through this Activity, for the runtime permissions it needs.
            TTAdSdk.getAdManager().requestPermissionIfNecessary(mActivity);
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            // Only landscape and portrait change the flag; any other value keeps the previous one.
            int ori = mActivity.getResources().getConfiguration().orientation;

            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true;
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                landscape = false;
            }

            if (TextUtils.isEmpty(bannerId)) _log("bannerId  is Empty");
            if (TextUtils.isEmpty(chapingId)) _log("chapingId  is Empty");
            if (TextUtils.isEmpty(videoId)) _log("videoId  is Empty");
            chapingShowRequested = false;

            // Drops a pending rewarded show from an earlier screen, so a late load does not
            // auto-show on this Activity.
            loadEndShowVideo = false;
            // A banner loaded for the previous Activity is discarded, so the next showBanner
            // requests a new one.
            mTTBannerAd = null;
            loadVideo();
            initChaPing();
            // Set only after the loads are started, so showBanner stays inactive until this setup
            // has run.
            initEnd = true;
        } else {
            canInitActivity = true;
        }

    }

    /**
     * Five-id form, also used by the deferred replay from initOnApplication; it preloads the
     * full-screen video instead of the interstitial and does not read the orientation.
     */
    public void initOnActivity(Activity activity, String bannerId, String chapingId, String fullvideoId, String videoId) {
        // A new Activity gets its own banner container; the old one stays with the old screen.
        if (mActivity != activity) view_root_banner = null;
        mActivity = activity;
        this.bannerId = bannerId;
        this.chapingId = chapingId;
        this.fullvideoId = fullvideoId;
        this.videoId = videoId;
        if (isInitEnd) {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(mActivity);
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            if (TextUtils.isEmpty(bannerId)) _log("bannerId  is Empty");
            if (TextUtils.isEmpty(this.chapingId)) _log("chapingId  is Empty");
            if (TextUtils.isEmpty(videoId)) _log("videoId  is Empty");
            chapingShowRequested = false;

            loadEndShowVideo = false;
            mTTBannerAd = null;
            loadVideo();
            loadFullVideo();
            initEnd = true;
        } else {
            canInitActivity = true;
        }

    }

    /**
     * Clears the ready flag first so showFullVideo cannot show an old ad while this load runs; the
     * flag comes back only when the video is cached, not when it is merely loaded.
     */
    private void loadFullVideo() {
        loadFullVideoSuccess = false;
        // The load request is posted to the UI thread of the current Activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(fullvideoId)
                        .setExpressViewAcceptedSize(500, 500)
                        .build();
                mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "Callback --> " + "onError: " + code + ", " + message);
                        loadFullVideoSuccess = false;
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        Log.e(TAG, "Callback --> " + "onFullScreenVideoAdLoad");
                        // The new ad replaces any held one, but it is not shown until
                        // loadFullVideoSuccess is set in onFullScreenVideoCached.
                        mttFullVideoAd = ad;
                        mIsLoaded = false;

                        mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                Log.d(TAG, "Callback --> FullVideoAd show");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Log.d(TAG, "Callback --> FullVideoAd bar click");
                            }

                            @Override
                            public void onAdClose() {
                                Log.d(TAG, "Callback --> FullVideoAd close");
                            }

                            @Override
                            public void onVideoComplete() {
                                Log.d(TAG, "Callback --> FullVideoAd complete");
                            }

                            @Override
                            public void onSkippedVideo() {
                                Log.d(TAG, "Callback --> FullVideoAd skipped");
                            }
                        });
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                        Log.e(TAG, "Callback --> " + "onFullScreenVideoCached");
                        // Only this callback makes the ad showable by showFullVideo.
                        mIsLoaded = true;
                        loadFullVideoSuccess = true;
                    }
                });


            }
        });
    }

    /**
     * Requests a rewarded video on the UI thread. If showVideo is waiting (loadEndShowVideo), the
     * ad is shown on arrival with the same result handling as showVideo; otherwise it is just held
     * for the next showVideo.
     */
    private void loadVideo() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared on every request, so a held ad from an earlier load is not reported as
                // ready while this one is pending.
                isLoadRewardVideoAd = false;
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(videoId)
                        .setAdCount(2)
                        .setExpressViewAcceptedSize(500, 500)
                        .setOrientation(2)
                        .build();
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        _log("rewardAdError:code:" + code + "......msg:" + msg);
                        // A failed load reopens the showVideo gate.
                        canReport = true;

                        // When a show was waiting on this load, the caller gets a toast and
                        // showFailed, and the listener is dropped so it is not called again.
                        if (loadEndShowVideo) {//展示时
                            loadEndShowVideo = false;
                            Toast.makeText(mActivity, "广告还没准备好", Toast.LENGTH_SHORT).show();
                            if (videoListener != null) {
                                videoListener.showFailed();
                                videoListener = null;
                            }
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        mTTRewardVideoAd = ad;
                        isLoadRewardVideoAd = true;
                        // The ad is used at once, so both flags are cleared and a later showVideo
                        // will not show it a second time.
                        if (loadEndShowVideo) {//展示时
                            loadEndShowVideo = false;
                            isLoadRewardVideoAd = false;
                            mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    canReport = true;
                                }

                                @Override
                                public void onAdVideoBarClick() {

                                }

                                @Override
                                public void onAdClose() {
                                    canReport = true;
                                    _log("onRewardedVideoAdClosed");
                                    loadEndShowVideo = false;
                                    // Success needs onVideoComplete to have run first; closing
                                    // early gives showFailed.
                                    if (canReward) {
                                        _log("onRewardedVideoAdClosed canReward");
                                        if (tdEventListener != null) {
                                            tdEventListener.event("onRewardClose");
                                        }
                                        if (videoListener != null)
                                            videoListener.showSuccess();
                                        canReward = false;
                                    } else {
                                        _log("onRewardedVideoAdClosed can not Reward");
                                        if (videoListener != null) videoListener.showFailed();

                                    }
                                    // Starts the next rewarded load, so a later showVideo can
                                    // usually show at once.
                                    loadVideo();
                                }

                                @Override
                                public void onVideoComplete() {

                                    if (tdEventListener != null) {
                                        tdEventListener.event("onReward");
                                    }

                                    // Only a video that plays to the end earns the reward checked
                                    // in onAdClose.
                                    canReward = true;
                                }

                                @Override
                                public void onVideoError() {
                                    canReport = true;
                                    Toast.makeText(mActivity, "广告还没准备好", Toast.LENGTH_SHORT).show();
                                    if (videoListener != null) {
                                        videoListener.showFailed();
                                        videoListener = null;
                                    }
                                }

                                @Override
                                public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                                }

                                @Override
                                public void onSkippedVideo() {
                                    canReport = true;
                                }
                            });
                            // Shown immediately on behalf of the earlier showVideo call.
                            mTTRewardVideoAd.showRewardVideoAd(mActivity);
                        }
                    }

                    @Override
                    public void onRewardVideoCached() {

                    }
                });

            }
        });
    }

    /**
     * Adds a bottom-aligned container for the banner to the content view once per Activity, then
     * requests a new banner only when none is held.
     */
    private void initBannerView() {

        if (view_root_banner == null) {
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            view_root_banner = new FrameLayout(mActivity);
            view_root_banner.bringToFront();
            layoutParam.bottomMargin = 0;
            layoutParam.gravity = Gravity.BOTTOM;
            mActivity.addContentView(view_root_banner, layoutParam);
        }

        // Cleared before the check below, so when a banner is already held and no request is sent,
        // the next showBanner still treats it as not ready and asks for a fresh one.
        isLoadEndBanner = false;
        Point windowSize = new Point();
        // The screen width in pixels and the density feed the accepted size below.
        mActivity.getWindowManager().getDefaultDisplay().getSize(windowSize);
        float dpi = mActivity.getResources().getDisplayMetrics().density;

        if (mTTBannerAd == null) {
            // Width is half the screen in dp plus 10 and height is based on width/6.4. For a 1080
            // px wide screen at density 3: width = 1080/2/3 + 10 = 190; height =
            // (round(1080/6.4/2) + 20)/3 + 0.5 = (84 + 20)/3 + 0.5 ≈ 35.17.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(bannerId)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(windowSize.x / 2 / dpi + 10, (Math.round(windowSize.x / 6.4f / 2) + 20) / dpi + 0.5f)
                    .setImageAcceptedSize(640, 320)
                    .build();

            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    _log("load banner error : " + code + ", " + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    _log("load banneronNativeExpressAdLoad : ");
                    // An empty result leaves the banner flags as they were, so showBanner keeps
                    // requesting.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    isLoadEndBanner = true;
                    mTTBannerAd = ads.get(0);
                    // Rotation interval in milliseconds: 30 * 1000 = 30 seconds.
                    mTTBannerAd.setSlideIntervalTime(30 * 1000);
                    bindAdListener(mTTBannerAd);

                }
            });
        }
    }

    /**
     * Only the dislike callback is bound here; the render callbacks are attached in showBanner.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        bindDislike(ad, false);
    }

    /**
     * When the user picks a dislike reason, the banner is removed and a replacement is requested
     * at once; that replacement appears only on a later showBanner.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                view_root_banner.removeAllViews();
                mTTBannerAd = null;
                initBannerView();
            }

            @Override
            public void onCancel() {
            }

        });
    }

    /**
     * Does nothing when the slot id is empty. Otherwise it drops any held ad and its ready flag
     * and loads a full-screen video for the chaping slot; the ad counts as ready as soon as it
     * loads, without waiting for caching.
     */
    private void initChaPing() {
        if(TextUtils.isEmpty(chapingId)) {
            return;
        }
        if (mttChapingAd != null) {
            mttChapingAd = null;
        }
        isLoadEndChaping = false;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(chapingId)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                _log("chaping error:code:" + code + "...msg" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                isLoadEndChaping = true;
                mttChapingAd = ad;
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    /**
     * Empty id gives showFailed. If no ad is ready, it starts a load and returns without showing
     * anything or calling the listener. If an ad is ready, it shows that ad, reports showSuccess
     * on close and loads the next one.
     */
    public void showChaPing(JuHeAdListener listener) {
        if(TextUtils.isEmpty(chapingId)) {
            if(listener != null) {
                listener.showFailed();
            }
            return ;
        }
        chaPingListener = listener;
        if (mttChapingAd == null || !isLoadEndChaping) {
            chapingShowRequested = true;
            initChaPing();
            return;
        }

        mttChapingAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdVideoBarClick() {
                _log("onInterstitialAdClicked");
            }

            @Override
            public void onAdClose() {
                if (chaPingListener != null) {
                    chaPingListener.showSuccess();
                }
                initChaPing();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
        // The held ad is not cleared here; the initChaPing run from onAdClose replaces it.
        mttChapingAd.showFullScreenVideoAd(mActivity);
        return;
    }

    /**
     * Empty id gives showFailed; before initOnActivity has finished it does nothing. A ready
     * banner is rendered into the container; otherwise a new load starts, and a later call must
     * display it.
     */
    public void showBanner(JuHeAdListener listener) {
        if(TextUtils.isEmpty(bannerId)) {
            if(listener != null) {
                listener.showFailed();
            }
            return;
        }
        if (initEnd) {
            canShowBanner = true;
            _log("showbanner");
            Log.e("app", "showbanner");
            bannerListener = listener;
            // Needs both a finished load and a held ad; after initBannerView cleared the flag for
            // an ad it did not reload, this branch is skipped.
            if (isLoadEndBanner && mTTBannerAd != null) {
                _log("banner不为空  ");
                mTTBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        _log("banner render fail:" + code + "...." + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        _log("banner onRenderSuccess:");
                        if (view != null) {
                            Point windowSize = new Point();
                            mActivity.getWindowManager().getDefaultDisplay().getSize(windowSize);
                            Log.e("app:screenSize", windowSize.x + "s" + windowSize.y);
                            FrameLayout.LayoutParams pam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            // Centres the rendered view inside the full-width, bottom-aligned
                            // container.
                            pam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
                            view.setLayoutParams(pam);
                            // Replaces any previous banner view so only one is shown.
                            view_root_banner.removeAllViews();
                            view_root_banner.addView(view);
                        }
                    }
                });
                mTTBannerAd.render();

            } else {
                _log("banner为空 重新拉取" + isLoadEndBanner);
                mTTBannerAd = null;
                initBannerView();
            }
        }
    }

    /**
     * Only acts once a container exists: it empties it and preloads the next banner so a later
     * showBanner can render it.
     */
    public void closeBanner() {
        if (view_root_banner != null) {
            view_root_banner.removeAllViews();
            mTTBannerAd = null;
            initBannerView();
        }
    }

    /**
     * Empty id gives showFailed. Calls made while canReport is false are ignored without calling
     * the listener. A ready ad is shown and released at once; otherwise loadEndShowVideo makes
     * loadVideo show the ad when it arrives.
     */
    public void showVideo(JuHeAdListener videoListener) {
        if (TextUtils.isEmpty(videoId)) {
            if(videoListener != null) {
                videoListener.showFailed();
            }
            return;
        }
        if (canReport) {
            canReport = false;

            this.videoListener = videoListener;
            // Reset so a reward from an earlier video cannot make this one succeed.
            canReward = false;
            if (mTTRewardVideoAd != null && isLoadRewardVideoAd) {

                mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        canReport = true;
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        canReport = true;
                        _log("onRewardedVideoAdClosed");
                        loadEndShowVideo = false;
                        if (canReward) {
                            _log("onRewardedVideoAdClosed canReward");
                            if (tdEventListener != null) {
                                tdEventListener.event("onRewardClose");
                            }
                            // The field is read instead of the parameter, so the listener stored
                            // by the latest accepted call is notified.
                            if (JuHeAdSdk.this.videoListener != null)
                                JuHeAdSdk.this.videoListener.showSuccess();
                            canReward = false;
                        } else {
                            _log("onRewardedVideoAdClosed can not Reward");
                            if (JuHeAdSdk.this.videoListener != null)
                                JuHeAdSdk.this.videoListener.showFailed();
                        }
                        // Starts the next rewarded load after each close.
                        loadVideo();
                    }

                    @Override
                    public void onVideoComplete() {
                        if (tdEventListener != null) {
                            tdEventListener.event("onReward");
                        }
                        canReward = true;
                    }

                    @Override
                    public void onVideoError() {
                        canReport = true;

                        Toast.makeText(mActivity, "广告还没准备好", Toast.LENGTH_SHORT).show();
                        if (JuHeAdSdk.this.videoListener != null) {
                            JuHeAdSdk.this.videoListener.showFailed();
                            JuHeAdSdk.this.videoListener = null;
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        canReport = true;

                    }
                });
                // Each rewarded ad object is shown once; the reference is dropped, and the next ad
                // comes from the loadVideo started on close.
                mTTRewardVideoAd.showRewardVideoAd(mActivity);
                mTTRewardVideoAd = null;
            } else {
                loadEndShowVideo = true;
                loadVideo();
            }

        }
    }

    public void getSDKVersion() {
    }

    /**
     * Runs once per process: later calls only log and return. It sets isInitEnd before the library
     * init so that the replayed initOnActivity below takes its setup branch.
     */
    public void initOnApplication(Application application, String appId, String user, Class<?> nextActivity, boolean debug) {
        Log.e("JuHeSdk", "开始初始化");
        if (isInitEnd) {
            Log.e("JuHeSdk", "重复初始化");
            return;
        }
        this.nextActivity = nextActivity;
        isInitEnd = true;

        TTAdSdk.init(application,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(true)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .debug(debug)
                        .directDownloadNetworkType(4, 3, 5)
                        .supportMultiProcess(false) //是否支持多进程，true支持
                        .build());

        // Replays an Activity setup that arrived before init, using the stored Activity and ids.
        if (canInitActivity) {
            initOnActivity(mActivity, bannerId, chapingId, fullvideoId, videoId);
        }
        _log("is test device:" + testDevice);
    }


    //md5
    public static final String md5(final String s) {
        // Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or
        // an empty string if MD5 is not available.
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, so byte -1 gives "ff"; a
                // short result such as "a" for byte 10 is padded to "0a", giving 32 characters for
                // 16 bytes.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }


    /**
     * True only after the full-screen video has been cached; showFullVideo checks it together with
     * the held ad.
     */
    private boolean loadFullVideoSuccess = false;

    //新的插屏图
    private void initChaPingImg() {
        // Uses its own loader made from mActivity, not mTTAdNative. Each error calls this method
        // again at once, each close loads the next ad, and only caching marks the ad showable.
        loadImgChapingSuccess = false;
        TTAdSdk.getAdManager().createAdNative(mActivity).loadFullScreenVideoAd(new AdSlot.Builder()
                        .setCodeId(chapingId)
                        .setExpressViewAcceptedSize(300, 200)
                        .build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("initChaPingImg", code + " " + message);
                loadImgChapingSuccess = false;
                initChaPingImg();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                mttChapingAd = ad;
                mIsLoaded = false;

                mttChapingAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> FullVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> FullVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> FullVideoAd close");
                        initChaPingImg();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "Callback --> FullVideoAd skipped");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                loadImgChapingSuccess = true;
            }
        });
    }

    /**
     * Set in onFullScreenVideoCached of initChaPingImg and cleared when that load starts or fails.
     */
    private boolean loadImgChapingSuccess = false;

    /**
     * Shows the cached ad on mActivity and releases it; if none is ready it only starts a load,
     * and this call shows nothing.
     */
    public void showChaPingImg(Activity activity, JuHeAdListener listener) {
        Log.e("JuHeAdSdk", "显示新插屏");
        // Because mttChapingAd is shared, an ad loaded by initChaPing also passes this check once
        // this flag has been set.
        if (loadImgChapingSuccess && mttChapingAd != null) {
            Log.e("JuHeAdSdk", "新插屏加载成功直接显示");
            mttChapingAd.showFullScreenVideoAd(mActivity);
            mttChapingAd = null;
        } else {
            initChaPingImg();
        }
    }

    /**
     * Shows the cached full-screen video on mActivity and releases it; if none is ready it starts
     * loadFullVideo, and this call shows nothing.
     */
    public void showFullVideo(Activity activity, JuHeAdListener listener) {
        Log.e("JuHeAdSdk", "显示全屏视频");
        if (loadFullVideoSuccess && mttFullVideoAd != null) {
            Log.e("JuHeAdSdk", "全屏视频加载成功直接显示");
            mttFullVideoAd.showFullScreenVideoAd(mActivity);
            mttFullVideoAd = null;
        } else {
            loadFullVideo();
        }
    }

    /**
     * Requires initOnApplication. It loads a splash ad with a loader for the given Activity and
     * places its view in the container. Errors, timeouts and empty results give showFailed; skip
     * or countdown end gives close.
     */
    public void showSplashAd(Activity activity, ViewGroup mSplashContainer, String id, JuHeAdListener listener) {
        if (!isInitEnd) {
            Log.e("JuHeSdk", "没初始化");
            if (listener != null) {
                listener.showFailed();
            }
            return;
        }
        TTAdNative splashAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setImageAcceptedSize(1920, 1080)
                .build();

        // The trailing 3500 is the load timeout in milliseconds passed to the library; when it is
        // exceeded, onTimeout reports showFailed.
        splashAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.showFailed();
                }
            }

            @Override
            public void onTimeout() {
                if (listener != null) {
                    listener.showFailed();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    if (listener != null) {
                        listener.showFailed();
                    }
                    return;
                }
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {

                    }

                    @Override
                    public void onAdShow(View view, int i) {

                    }

                    @Override
                    public void onAdSkip() {
                        if (listener != null) {
                            listener.close();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (listener != null) {
                            listener.close();
                        }
                    }
                });
                View splashView = ad.getSplashView();
                // The view is added only when there is a view, a container and an Activity that is
                // not finishing; otherwise the caller gets showFailed.
                if (splashView != null && mSplashContainer != null && !activity.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(splashView);
                } else {
                    if (listener != null) {
                        listener.showFailed();
                    }
                }
            }
        }, 3500);


    }
}
