/*
 * Logs info messages under one fixed tag; a null message is logged as "null".
 */
package com.jalvario.schoolinhand.util;

import android.util.Log;

/**
 * Log日志的类
 */

public class L {

    private static final String TAG = "schoolinhand";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
