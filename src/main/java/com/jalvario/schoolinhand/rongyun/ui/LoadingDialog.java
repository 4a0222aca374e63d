/*
 * Dialog whose whole content is a spinning ProgressBar; taps outside the dialog do not cancel it.
 */
package com.jalvario.schoolinhand.rongyun.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中的对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
