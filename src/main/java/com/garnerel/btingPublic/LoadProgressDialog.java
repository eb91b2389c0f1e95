package com.garnerel.btingPublic;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载等待框
 */
public class LoadProgressDialog extends ProgressDialog {

    public LoadProgressDialog(Context context, String message, boolean cancelable) {
        super(context);
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
