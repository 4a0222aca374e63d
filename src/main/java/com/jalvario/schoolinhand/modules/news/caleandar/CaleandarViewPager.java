/*
 * A ViewPager whose two touch handlers both return false, so only code changes the page.
 */
package com.jalvario.schoolinhand.modules.news.caleandar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 日历的 ViewPager：只由上月/下月按钮翻页(下月的限制在按钮里)，手指滑动不翻页，点击交给日期格
 */
public class CaleandarViewPager extends ViewPager {

    public CaleandarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves every touch to the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches no child took are refused as well, so a drag never scrolls.
        return false;
    }
}
