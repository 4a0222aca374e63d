/*
 * Central store for data that survives between screens. The logged-in user and the child list are
 * written through CacheUtils into two named files, cached news is read from SQLite by section, and
 * string settings live in one private SharedPreferences file. Every method reaches the platform
 * through App.getInstance(), so the Application must already have been created. deleteCacheUpdate
 * resets only the news and its fetch times, while deleteCache wipes everything at logout.
 */
package com.jalvario.schoolinhand;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.query.Delete;
import com.alibaba.fastjson.JSON;
import com.jalvario.schoolinhand.domain.AppChild;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.modules.news.AppSections;
import com.jalvario.schoolinhand.util.CacheUtils;
import com.jalvario.schoolinhand.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 全局数据：登录用户与孩子(CacheUtils 对象缓存)、新闻缓存(SQLite)、偏好设置
 */
public class AppContext {

    private static final String USER_FILE = "appUser";
    private static final String CHILD_FILE = "appChild";
    private static final String PREFERENCES = "schoolinhand";

    private static Context context() {
        return App.getInstance();
    }

    public static AppUser getAppUser() {
        // Casts whatever CacheUtils reads from the appUser file; saveAppUser must have run for
        // there to be a user to read.
        return (AppUser) CacheUtils.readObject(context(), USER_FILE);
    }

    /** 缓存登录用户 */
    public static void saveAppUser(AppUser appUser) {
        CacheUtils.saveObject(context(), appUser, USER_FILE);
    }

    /** 某板块缓存的新闻，最新的在前 */
    public static LinkedList<AppNews> getNews(String section) {
        // Wraps the SQLite result in a new LinkedList, so callers can add or remove at either end
        // of their own list.
        return new LinkedList<AppNews>(SQLiteUtils.getAppNews(section));
    }

    /** 服务器删除新闻后：清掉缓存的新闻和各板块的获取时间，各列表重新获取 */
    public static void deleteCacheUpdate() {
        new Delete().from(AppNews.class).execute();
        // The saved sections JSON supplies the preference keys: each section's name is the key
        // under which its fetch time is stored.
        String sections = getSharedPreferences("sections");
        // An empty string is the default from getSharedPreferences and means no sections were
        // saved, so no fetch times are removed.
        if (!sections.equals("")) {
            SharedPreferences.Editor editor = preferences().edit();
            for (AppSections section : JSON.parseArray(sections, AppSections.class)) {
                editor.remove(section.getName());
            }
            editor.remove("ALBUMGETTIME"); // 相册板块的获取时间
            // All removals are written in a single commit.
            editor.commit();
        }
    }

    /** 退出登录：清除所有缓存 */
    public static void deleteCache() {
        SQLiteUtils.deleteAllData();
        // Clears every preference, including the saved sections and all fetch times.
        preferences().edit().clear().commit();
        context().deleteFile(USER_FILE);
        context().deleteFile(CHILD_FILE);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<AppChild> getChild() {
        ArrayList<AppChild> children = (ArrayList<AppChild>) CacheUtils.readObject(context(), CHILD_FILE);
        // Returns an empty list instead of null when CacheUtils yields nothing, so callers can
        // iterate without a check.
        return children != null ? children : new ArrayList<AppChild>();
    }

    public static void saveChild(ArrayList<AppChild> children) {
        CacheUtils.saveObject(context(), children, CHILD_FILE);
    }

    public static String getSharedPreferences(String key) {
        // A missing key comes back as an empty string, which callers test with equals("").
        return preferences().getString(key, "");
    }

    public static void saveSharedPreferences(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    private static SharedPreferences preferences() {
        return context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
