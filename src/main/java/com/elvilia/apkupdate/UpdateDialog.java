package com.elvilia.apkupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Notice dialog: shows the image at imgUrl, loaded off the UI thread. Yes and No both close it.
 */
public class UpdateDialog extends AlertDialog {
    private static final String TAG = "UpdateDialog";

    public interface ClickCallback {
        void onYes();

        void onNo();
    }

    private Context mContext;
    private ClickCallback clickCallback;
    private String imgUrl;
    private ImageView iv;

    protected UpdateDialog(Context context, ClickCallback clickCallback, String imgUrl) {
        super(context);
        this.mContext = context;
        this.clickCallback = clickCallback;
        this.imgUrl = imgUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.download_dialog, null);
        view.findViewById(R.id.mTextView).setVisibility(View.GONE);
        view.findViewById(R.id.mProgressBar).setVisibility(View.GONE);
        iv = view.findViewById(R.id.gonggao);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickCallback == null) {
                    return;
                }
                if (v.getId() == R.id.btn_yes) {
                    clickCallback.onYes();
                } else {
                    clickCallback.onNo();
                }
            }
        };
        view.findViewById(R.id.btn_yes).setOnClickListener(close);
        view.findViewById(R.id.btn_no).setOnClickListener(close);
        setContentView(view);
        loadImage();
    }

    private void loadImage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = new URL(imgUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageBitmap(bitmap);
                            iv.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "公告图片加载失败：" + e.getMessage());
                }
            }
        }.start();
    }
}
