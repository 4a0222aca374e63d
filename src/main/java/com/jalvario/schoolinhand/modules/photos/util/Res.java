/*
 * Stores the application Context statically; init keeps getApplicationContext(), so no Activity
 * passed in is retained.
 */
package com.jalvario.schoolinhand.modules.photos.util;

import android.content.Context;

/**
 * 相册模块使用的 Context
 */
public class Res {

    private static Context context;

    public static void init(Context context) {
        Res.context = context.getApplicationContext();
    }
}
