/*
 * Builds the tab bar from the sections the server returns for the logged-in user and switches
 * fragments as tabs are tapped. onCreate registers with App and requests the sections. On success
 * the JSON is saved in preferences, and after either outcome initTabs builds the tabs from
 * whatever JSON is saved, so a failed request falls back to the last saved list. Tab views and the
 * fragments list share indexes: each TextView's tag is its fragment's position, and current tracks
 * the visible tab so showTab can hide it.
 */
package com.jalvario.schoolinhand;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.AlbumFragment;
import com.jalvario.schoolinhand.modules.news.AppSections;
import com.jalvario.schoolinhand.modules.news.AttendanceFragment;
import com.jalvario.schoolinhand.modules.news.Normal_NewsInfoFragment;
import com.jalvario.schoolinhand.modules.users.UserFragment;
import com.jalvario.schoolinhand.modules.vedios.VedioFragment;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：服务器给出的每个板块一个标签，最后是“我的”
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    public static boolean isFreshen;

    private LinearLayout tabs;
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * -1 means no tab has been shown yet, and showTab then skips the hide step.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        App.addActivity(this);
        tabs = (LinearLayout) findViewById(R.id.main_tabs);
        getSections();
    }

    /** 获取用户的板块，保存在 "sections"；失败时用保存的板块 */
    private void getSections() {
        Map<String, String> params = new HashMap<String, String>();
        // Needs the user that was cached at login.
        params.put("userId", AppContext.getAppUser().getUuid());
        String url = UrlBuilder.build("/api/sections", params);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult sdkHttpResult) {
                        // Only a 200 result replaces the saved sections; any other result keeps
                        // the earlier saved list.
                        if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                            AppContext.saveSharedPreferences("sections", sdkHttpResult.getResult());
                        }
                        // Tabs are built only after the response arrives, so the bar stays empty
                        // until the request finishes.
                        initTabs();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WinToast.toast(MainActivity.this, R.string.checkNetwork);
                        initTabs();
                    }
                }));
    }

    private void initTabs() {
        String sections = AppContext.getSharedPreferences("sections");
        // With no saved sections the list is empty, and only the user tab is added.
        List<AppSections> list = sections.equals("") ? new ArrayList<AppSections>() : JSON.parseArray(sections, AppSections.class);
        for (AppSections section : list) {
            // The section name picks the fragment type. The album and attendance names get their
            // own fragments with the section name and id, the video name gets a fragment without
            // section data, and any other name gets a general news list.
            if (section.getName().equals("相册")) {
                AlbumFragment fragment = new AlbumFragment();
                fragment.setSectionName(section.getName());
                fragment.setSectionId(section.getUuid());
                addTab(section.getName(), fragment);
            } else if (section.getName().equals("考勤")) {
                AttendanceFragment fragment = new AttendanceFragment();
                fragment.setSectionName(section.getName());
                fragment.setSectionId(section.getUuid());
                addTab(section.getName(), fragment);
            } else if (section.getName().equals("视频")) {
                addTab(section.getName(), new VedioFragment());
            } else {
                Normal_NewsInfoFragment fragment = new Normal_NewsInfoFragment();
                fragment.setTitle(section.getName());
                fragment.setSectionsId(section.getUuid());
                addTab(section.getName(), fragment);
            }
        }
        // The user tab always comes last, after every section.
        addTab(getString(R.string.user_tab), new UserFragment());
        // Index 0 is the first section, or the user tab when there are no sections.
        showTab(0);
    }

    private void addTab(String name, Fragment fragment) {
        TextView tab = new TextView(this);
        tab.setText(name);
        tab.setGravity(Gravity.CENTER);
        // The tag is the index the fragment takes in the next step, so onClick can map the tab
        // back to its fragment. The view and the fragment must be appended together to keep the
        // indexes aligned.
        tab.setTag(fragments.size());
        tab.setTextColor(getResources().getColor(R.color.tab_text));
        tab.setOnClickListener(this);
        // Zero width with weight 1 shares the bar equally among all tabs.
        tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        fragments.add(fragment);
    }

    /** 显示第 index 个标签的页面，第一次显示时加入 */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            // Hiding rather than removing keeps the previous fragment and its state in place.
            transaction.hide(fragments.get(current));
            ((TextView) tabs.getChildAt(current)).setTextColor(getResources().getColor(R.color.tab_text));
        }
        Fragment fragment = fragments.get(index);
        // A fragment is added the first time it is displayed and only shown after that, so each
        // one enters the container once.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_content, fragment);
        }
        transaction.commit();
        ((TextView) tabs.getChildAt(index)).setTextColor(getResources().getColor(R.color.color_primary));
        // Example: tapping tab 2 while tab 0 is showing hides 0, resets its colour, shows 2,
        // highlights it and stores 2 here.
        current = index;
    }

    @Override
    public void onClick(View v) {
        // The tag set in addTab is an Integer index into fragments.
        showTab((Integer) v.getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters, so App.finishAllActivities no longer holds this activity.
        App.removeActivity(this);
    }
}
