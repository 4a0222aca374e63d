/*
 * A TextView subclass adding no behavior; the AttributeSet constructor lets layouts inflate it
 * from XML.
 */
package com.jalvario.schoolinhand.modules.vedios.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 视频加载进度文字
 */
public class LoadingTextView extends TextView {

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
