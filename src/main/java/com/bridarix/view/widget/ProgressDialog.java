/*
 * Loading dialog with a message and a progress bar, kept in one static instance. createDialog
 * replaces that instance on every call and records its cancel flag. Both setMessage overloads and
 * onBackPressed act on the static instance rather than on the object they are called on, so calls
 * on an older dialog change the newest one.
 */
package com.bridarix.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridarix.R;

/**
 * 采取单例 模式，有一个缺陷就是 设置对话框无效化后 在其他地方使用会有问题
 */
public class ProgressDialog extends Dialog {
    private static ProgressDialog progressDialog = null;
    /**
     * The cancel flag from the last createDialog. It is applied again on each back press.
     */
    private static boolean cancelableFlag = false;

    @Override
    public void onBackPressed() {
        progressDialog.setCancelable(cancelableFlag);
        super.onBackPressed();
    }

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog createDialog(Context context, String message, boolean canceledOnTouchOutside) {
        // The dialog this replaces is not dismissed here.
        progressDialog = new ProgressDialog(context, R.style.popProgressDialog);
        progressDialog.setContentView(R.layout.dlg_progress);
        TextView idTvLoadingmsg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
        idTvLoadingmsg.setText(message);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // One flag governs both outside touches and the back key. With false, both are ignored.
        progressDialog.setCancelable(canceledOnTouchOutside);
        cancelableFlag = canceledOnTouchOutside;
        progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        return progressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }


    /**
     * 设置进度和提示内容
     */
    public ProgressDialog setMessage(int progress, String strMessage) {
        // The progress value is passed to the ProgressBar unchanged and is read against that bar's
        // max.
        ProgressBar procBar = progressDialog.findViewById(R.id.progressbar);
        procBar.setProgress(progress);
        TextView tvMsg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setText(strMessage);
        return progressDialog;
    }


    public ProgressDialog setMessage(String message) {

        TextView tvMsg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setText(message);

        return progressDialog;
    }
}
