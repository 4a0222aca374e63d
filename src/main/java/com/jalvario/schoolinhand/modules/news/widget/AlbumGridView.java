/*
 * GridView sized to show every row, for use in scrolling parents.
 */
package com.jalvario.schoolinhand.modules.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在滚动的父布局中显示全部行的 GridView
 */
public class AlbumGridView extends GridView {

    public AlbumGridView(Context context) {
        super(context);
    }

    public AlbumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge limit makes GridView measure all its rows; the >> 2 keeps the size
        // out of the two mode bits of a MeasureSpec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
