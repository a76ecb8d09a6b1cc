/*
 * Shows a non-cancelable dialog with a progress bar, a text line and yes/no buttons, and passes
 * button taps to a ClickCallback. The views are created in onCreate, so setProgress,
 * setProgressText and clickYes work only after the dialog has been shown. Yes hides both buttons
 * and leaves the dialog open; No dismisses it and then calls onNo.
 */
package com.elvilia.apkupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadDialog extends AlertDialog {
    private View view;
    private TextView mTextView;
    private ProgressBar mProgressBar;

    private ImageButton btnYes;
    /**
     * Public, unlike btnYes, so callers can reach this button directly.
     */
    public ImageButton btnNo;

    private Context mContext;
    private ImageView iv;

    public interface ClickCallback {
        void onYes();

        void onNo();
    }

    private ClickCallback clickCallback;

    protected DownloadDialog(Context context, ClickCallback clickCallback) {
        super(context);
        this.clickCallback = clickCallback;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle();
        // initView runs after setStyle, and it alone creates the views; before that, every view
        // field is null.
        initView();
    }

    private void initView() {
        view = View.inflate(mContext, R.layout.download_dialog, null);
        mTextView = view.findViewById(R.id.mTextView);
        mProgressBar = view.findViewById(R.id.mProgressBar);
        iv = view.findViewById(R.id.gonggao);
        btnYes = view
                .findViewById(R.id.btn_yes);
        btnNo = view
                .findViewById(R.id.btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open after Yes so it can go on showing progress; hiding both
                // buttons blocks a second tap.
                btnYes.setVisibility(View.INVISIBLE);
                btnNo.setVisibility(View.INVISIBLE);
                if (clickCallback != null) {
                    clickCallback.onYes();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onNo runs.
                dismiss();
                if (clickCallback != null) {
                    clickCallback.onNo();
                }
            }
        });

        setContentView(view);
    }

    /**
     * Does the same as tapping Yes, without a tap.
     */
    public void clickYes() {
        btnYes.setVisibility(View.INVISIBLE);
        btnNo.setVisibility(View.INVISIBLE);
        if (clickCallback != null) {
            clickCallback.onYes();
        }
    }

    private void setStyle() {
        // Back presses and taps outside both leave the dialog open, so only the buttons or code
        // can close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.gravity = Gravity.CENTER;
    }

    public void setProgress(int progress) {
        // For example, 40 sets the text to "40%" and the bar to 40.
        mTextView.setText(progress + "%");
        mProgressBar.setProgress(progress);
    }
    public void setProgressText(String text){
        mTextView.setText(text);
    }

}
