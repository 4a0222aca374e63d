/*
 * Template for activities. onCreate sets the layout from setContentViewResId, then calls initView
 * and initData in that order, so the views exist before data is loaded into them.
 */
package com.jalvario.schoolinhand.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity基类：设置布局、初始化控件、初始化数据
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 布局id为0时由子类自己设置布局
        int resId = setContentViewResId();
        if (resId != 0) {
            setContentView(resId);
        }
        // initView receives the saved state for restoring views, and initData runs only after it.
        initView(savedInstanceState);
        initData();
    }

    /** 布局id，返回0表示子类自己设置布局 */
    protected abstract int setContentViewResId();

    /** 初始化控件 */
    protected abstract void initView(Bundle savedInstanceState);

    /** 初始化数据 */
    protected abstract void initData();
}
