/*
 * Thin wrappers over Toast: both toast overloads show a short toast from text or a string resource
 * id, while makeText shows text for the long duration.
 */
package com.jalvario.schoolinhand.rongyun.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class WinToast {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
