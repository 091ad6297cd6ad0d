/*
 * Wraps a spinner ProgressDialog that is titled as sending a request.
 */
package com.example.tools;

import android.app.ProgressDialog;
import android.content.Context;

public class ProcessDialog {
    private Context context;
    private ProgressDialog progressDialog;
    public ProcessDialog(Context context) {
        this.context = context;
    }
    /**
     * Each call builds and shows a new dialog, replacing the one held before.
     */
    public void showDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("发送请求中...");
        progressDialog.setMessage("加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
    /**
     * Closes the dialog from the latest showDialog call, so showDialog must be called first.
     */
    public void dismissDialog(){
        progressDialog.dismiss();
    }
}
