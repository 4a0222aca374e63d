/*
 * Sets up process-wide services when the application starts and keeps a shared list of open
 * activities. onCreate stores the instance, reads the server address from resources, initialises
 * the image loader once and then the ActiveAndroid database. Activities register through
 * addActivity and removeActivity, so finishAllActivities can close all of them together.
 */
package com.jalvario.schoolinhand;

import android.app.Activity;
import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：初始化图片加载、数据库和服务器地址，并记录打开的Activity
 */
public class App extends Application {

    /**
     * Set in onCreate; getInstance returns null until the application object has been created.
     */
    private static App instance;
    /** 服务器地址，启动时从 R.string.server_url 读取 */
    public static String serverUrl;
    private static final List<Activity> activities = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        serverUrl = getString(R.string.server_url);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        ActiveAndroid.initialize(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭所有记录的Activity（退出登录） */
    public static void finishAllActivities() {
        // Iterates over a copy, so a removeActivity call made while the loop runs cannot change
        // the list being walked.
        for (Activity activity : new LinkedList<Activity>(activities)) {
            activity.finish();
        }
        // Also drops entries whose onDestroy has not yet reached removeActivity.
        activities.clear();
    }
}
