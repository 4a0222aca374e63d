/*
 * A Dialog with an icon strip, title, optional content and cancel/confirm buttons, configured
 * through chained setters. Until the views exist, setters only store their value. onCreate, run
 * when the dialog is first shown, binds the views and applies everything through refresh, and
 * after that each setter updates the screen at once. A button click goes to the matching
 * OnSweetClickListener or, when none is set, dismisses the dialog.
 */
package com.jalvario.schoolinhand.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvario.schoolinhand.R;

/**
 * 提示对话框：标题、内容、取消和确定按钮；类型 0 普通，1 错误，2 成功，3 警告
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public static final int NORMAL_TYPE = 0;
    /**
     * One color per alert type, indexed by alertType, so alertType must stay within 0 to 3.
     */
    private static final int[] TYPE_COLORS = {Color.GRAY, Color.RED, Color.rgb(0x2e, 0xcc, 0x71), Color.rgb(0xf3, 0x9c, 0x12)};

    private int alertType;
    private String titleText;
    private String contentText;
    private String cancelText = "取消";
    private String confirmText = "确定";
    private boolean showCancel;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;
    private View iconView;
    private TextView titleTextView;
    private TextView contentTextView;
    private Button cancelButton;
    private Button confirmButton;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        iconView = findViewById(R.id.alert_icon);
        titleTextView = (TextView) findViewById(R.id.title_text);
        contentTextView = (TextView) findViewById(R.id.content_text);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        refresh();
    }

    private void refresh() {
        // Before onCreate the views are null; the values wait in the fields until onCreate calls
        // refresh.
        if (titleTextView == null) {
            return;
        }
        iconView.setBackgroundColor(TYPE_COLORS[alertType]);
        titleTextView.setText(titleText);
        contentTextView.setText(contentText);
        // Null or empty content removes the content view from the layout (GONE, taking no space).
        contentTextView.setVisibility(contentText == null || contentText.equals("") ? View.GONE : View.VISIBLE);
        cancelButton.setText(cancelText);
        // The cancel button stays hidden until showCancelButton(true).
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        confirmButton.setText(confirmText);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        refresh();
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /** 改变类型，如确认后显示成功 */
    public void changeAlertType(int alertType) {
        // Works on a visible dialog, for example from a confirm listener, recoloring the icon at
        // once.
        this.alertType = alertType;
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Any view other than cancelButton counts as confirm. A set listener takes over
        // completely, and the dialog stays open unless that listener dismisses it.
        OnSweetClickListener listener = v == cancelButton ? cancelClickListener : confirmClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }
}
