/*
 * ViewPager whose onInterceptTouchEvent catches an IllegalArgumentException from the base class
 * and returns false, so the pager does not take that event and the child view keeps handling it.
 */
package com.jalvario.schoolinhand.modules.news.photoview.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 查看大图用的ViewPager：PhotoView缩放时多点触控会让ViewPager拦截事件出错，这里忽略该异常
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
