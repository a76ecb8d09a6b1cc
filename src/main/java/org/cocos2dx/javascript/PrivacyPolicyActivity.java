/*
 * Shows the bundled privacy page in a WebView with two buttons. Agreeing saves the isagree flag in
 * the "agree" preferences, starts JiangKangActivity only when MainApplication.isYs is set, and
 * closes this screen. The exit button does not quit directly. It opens a dialog that says the game
 * can't be entered without agreeing and offers agree or quit, where quit only finishes this
 * activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.szpld.hcrtwyx.nearme.tap.R;

public class PrivacyPolicyActivity extends Activity {

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        final WebView webView = findViewById(R.id.webview);
        Button btn_exit = findViewById(R.id.btn_exit);
        Button btn_agree = findViewById(R.id.btn_agree);
        webView.loadUrl("file:///android_asset/web/yinsi.htm");
        // Stored for the click listeners, which need the activity as the dialog context.
        mActivity = this;

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("不同意无法进入游戏");
                builder.setPositiveButton("同意",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        agreeAndStart();
                    }
                });
                builder.setNeutralButton("退出",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                });
                builder.create().show();
            }
        });

        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeAndStart();
            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utils.fullScreen(this);
    }

    private void agreeAndStart(){
        // commit writes synchronously, so the flag is saved before this activity finishes. Mode 0
        // is MODE_PRIVATE.
        PrivacyPolicyActivity.this.getSharedPreferences("agree", 0).edit().putBoolean("isagree", true).commit();
        // When isYs is false, agreeing only saves the flag and closes this screen.
        if (MainApplication.isYs){
            startActivity(new Intent(PrivacyPolicyActivity.this, JiangKangActivity.class));
        }
        finish();
    }
}
