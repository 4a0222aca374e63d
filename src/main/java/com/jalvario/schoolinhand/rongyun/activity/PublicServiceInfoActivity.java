/*
 * Shows the public account info screen by setting its layout directly in onCreate after the base
 * class setup; the base hooks return 0 or do nothing.
 */
package com.jalvario.schoolinhand.rongyun.activity;

import android.os.Bundle;

import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.base.BaseActivity;

public class PublicServiceInfoActivity extends BaseActivity {

    @Override
    protected int setContentViewResId() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_pub_account_info);
    }
}
