// Stand-in for the camera service's CheckTextButton: a plain clickable TextView for layouts.
package com.videogo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckTextButton extends TextView {

    public CheckTextButton(Context context) {
        super(context);
    }

    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
