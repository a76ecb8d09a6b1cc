/*
 * Exposes methods the game script calls to show ads, handle purchases, quit and forward level
 * statistics. Ad SDK calls are posted to the UI thread. Results go back to the script as
 * JavaScript strings evaluated by Cocos2dxJavascriptJavaBridge on the GL thread. The only state
 * the calls share is canShowBanner, which a rewarded video on some devices clears for a few
 * seconds. The static helpers build and send a form-encoded HTTP POST and read the response as a
 * string.
 */
package org.cocos2dx.javascript;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elvilia.toponlib.JuHeAdListener;
import com.elvilia.toponlib.JuHeAdSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.util.NetUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JsBridge {
    private String TAG = "qygad_JsBridge";

    private boolean isX5 = false;
    private  AppActivity mActivity;

    /**
     * Cleared for 5 seconds after a rewarded video succeeds on a model whose name contains "x7".
     * While it is false, showBanner does nothing.
     */
    private boolean canShowBanner = true;//当前是否可以展示banner
    private boolean videoIsShowing = false;
    private int showBannerCount = 0;

    /**
     * pid, pName and pPrice are parallel and indexed by the product id the script passes. Index 0
     * holds a placeholder, so real ids run 1–12. For example, id 3 gives "1003", "超值月卡" and 2.
     */
    private String[] pid = {"", "1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008", "1009", "1010", "1011", "1012"};
    private String[] pName = {"", "超值周卡", "超值周卡", "超值月卡", "至尊卡", "特惠礼包", "特惠礼包", "特惠礼包", "500钻石", "1800钻石", "4500钻石", "12800钻石", "80000钻石"};
    private int[] pPrice = {0, 1, 5, 2, 88, 1, 3, 6, 10, 30, 68, 128, 648};

    public JsBridge(AppActivity activity) {
        isX5 = false;
        mActivity = activity;
    }

    // 隐藏当前Banner广告
    void closeCurBanner() {
        JuHeAdSdk.getInstance().closeBanner();
    }

    private void showInterstitial(){
        JuHeAdSdk.getInstance().showChaPingImg(mActivity, new JuHeAdListener() {
            @Override
            public void showSuccess() {

            }

            @Override
            public void close() {

            }

            @Override
            public void showFailed() {

            }
        });
    }


    /**
     * Delays the script's success callback by 500 ms, or by 1000 ms when the lowercased model name
     * contains "x7". Only that case also pauses banners.
     */
    private void videoSuccess() {
        long time = 500L;
        if (Build.MODEL.toLowerCase().contains("x7")){
            time = 1000L;

            canShowBanner = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShowBanner = true;
                }
            },5000L);
        }

        Log.e(TAG,"videosuccess");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler delay only waits; the script call is handed to the GL thread because
                // the script engine runs there.
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.androidAdapter.videoSuccess();");
                    }
                });
            }
        },time);

    }

    /**
     * Checks the network first. Offline, the toast is posted to the UI thread and failure goes to
     * the script at once. Online, only showSuccess and showFailed reach the script; close does
     * nothing.
     */
    public void videoAD() {
        Log.d(TAG, "js调用java视频广告");
        if (NetUtil.networkIsConnected(mActivity)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JuHeAdSdk.getInstance().showVideo(new JuHeAdListener() {
                        @Override
                        public void showSuccess() {
                            videoSuccess();
                        }

                        @Override
                        public void close() {

                        }

                        @Override
                        public void showFailed() {
                            Log.e(TAG, "激励失败：");
                            Toast.makeText(mActivity, "暂无广告", Toast.LENGTH_SHORT).show();
                            videoFailed();
                        }
                    });
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "请连接网络", Toast.LENGTH_SHORT).show();
                }
            });
            videoFailed();
        }
    }

    /**
     * Tells the script the video failed. When AppActivity.gameStatus equals 1, it also resumes all
     * audio in the same GL-thread task.
     */
    private void videoFailed(){
        Log.e(TAG, "videoFailed");
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.androidAdapter.videoFailed();");
                if (AppActivity.gameStatus == 1){
                    Cocos2dxJavascriptJavaBridge.evalString("cc.audioEngine.resumeAll();");
                }
            }
        });
    }

    /**
     * The interstitial listener callbacks are empty, so the script gets no result from this call.
     */
    public void showAD() {
        Log.d(TAG, "JS调Java插屏广告");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        });
    }

    /**
     * As with the interstitial, no outcome of the full-screen video goes back to the script.
     */
    public void fullVideoAd() {
        Log.d(TAG, "JS调Java全屏视频广告");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeAdSdk.getInstance().showFullVideo(mActivity, new JuHeAdListener() {
                    @Override
                    public void showSuccess() {

                    }

                    @Override
                    public void close() {

                    }

                    @Override
                    public void showFailed() {

                    }
                });
            }
        });
    }

    /**
     * finish alone would leave the process alive; System.exit ends it with status 0. exitGame does
     * the same with status 1.
     */
    public void quitgame() {
        mActivity.finish();
        System.exit(0);
    }

    public void closeBanner() {//关闭Banner广告
        Log.e(TAG, "JS调Java的hideBanner");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeCurBanner();
            }
        });
    }

    /**
     * When canShowBanner is false, the call is dropped without any callback to the script.
     */
    public void showBanner(){
        Log.e(TAG, "JS调Java的Banner广告");
        if (canShowBanner){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JuHeAdSdk.getInstance().showBanner(new JuHeAdListener() {
                        @Override
                        public void showSuccess() {
                            Log.e(TAG, "JS调Java的Banner广告 showSuccess");
                        }

                        @Override
                        public void close() {
                            Log.e(TAG, "JS调Java的Banner广告 close");
                        }

                        @Override
                        public void showFailed() {
                            Log.e(TAG, "JS调Java的Banner广告 showFailed");
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true for every index; the index is only logged.
     */
    public boolean showGGBtn(int index) {
        Log.d(TAG, "JS调Java按钮判断了=====>" + index);
        return true;
    }

    public void pay(int id) {
        Log.d(TAG, "支付id" + id);
        // Rejects id 0, the placeholder, and any id past the last entry (12 or more with 13
        // entries).
        if (id == 0 || id >= pid.length) {
            payFaild();
        } else {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("goodsId", pid[id]);
            map.put("packageName", mActivity.getPackageName());
            payFaild();
        }
    }

    private void sendOrder(final String orderId) {
        // Builds the script call by putting orderId in place of the ORDERID marker inside the
        // quoted argument.
        final String evalJs = "GameD.androidSend.GetDingDan('ORDERID');".replace("ORDERID", orderId);
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(evalJs);
            }
        });
    }

    /**
     * Sends params as an application/x-www-form-urlencoded POST with a 10-second connect timeout.
     * It returns the body only on HTTP 200 and returns "" on any other code or on an IOException.
     * The finally block disconnects in every case.
     */
    public static String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
        // getBytes uses the platform default charset. Content-Length is set from this byte array,
        // so it counts bytes, not characters.
        byte[] data = getRequestData(params, encode).toString().getBytes();//获得请求体
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(strUrlPath);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(10000);     //设置连接超时时间
            httpURLConnection.setDoInput(true);                  //打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);                 //打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST");     //设置以Post方式提交数据
            httpURLConnection.setUseCaches(false);               //不使用缓存
            //设置请求体的类型是文本类型
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //设置请求体的长度
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            //获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            outputStream.close();

            int response = httpURLConnection.getResponseCode();            //获得服务器的响应码
            if (response == HttpURLConnection.HTTP_OK) {
                return dealResponseResult(httpURLConnection.getInputStream());     //处理服务器的响应结果
            }
        } catch (IOException e) {
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return "";
    }

    /**
     * Joins entries as key=value pairs, with only the values URL-encoded in the given charset. For
     * example, {goodsId=1003, packageName=a.b} becomes "goodsId=1003&packageName=a.b", in HashMap
     * iteration order. For an empty map, deleteCharAt(-1) throws, the exception is caught, and an
     * empty buffer is returned.
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1. It then decodes the bytes with
     * the platform default charset. If reading fails partway, the bytes read so far are returned.
     */
    public static String dealResponseResult(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(byteArrayOutputStream.toByteArray());
    }


    /**
     * paySuccess and payFaild each post one fixed callback to the script on the GL thread.
     */
    public void paySuccess() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("GameD.androidSend.buySuccess();");
            }
        });
    }

    public void payFaild() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("GameD.androidSend.buyFaild();");
            }
        });
    }

    public void exitGame() {
        mActivity.finish();
        System.exit(1);
    }

    /**
     * TDUtil.event only logs the string; nothing is sent to the analytics service.
     */
    public void tongji(String jsonString) {
        Log.d(TAG, "JS调Java的统计=====>" + jsonString);
        TDUtil.getInstance().event(jsonString);
    }


    public void tongjiBeginLevel(String str) {
        Log.d(TAG, "onBegin" + str);
        TDUtil.getInstance().onLevelBegin(str);
    }
    public void tongjiCompletedLevel(String str) {
        Log.d(TAG, "onCompleted" + str);
        TDUtil.getInstance().onLevelComplete(str);
    }
    public void tongjiFailedLevel(String str,String cause) {
        Log.d(TAG, "onFailed" + str +"cause"+cause);
        TDUtil.getInstance().onLevelFailed(str, cause);
    }
    /**
     * Overload for callers without a cause; it passes an empty string as the cause.
     */
    public void tongjiFailedLevel(String str) {
        TDUtil.getInstance().onLevelFailed(str, "");
    }
}
