package com.jalvario.schoolinhand;

import android.support.v4.app.FragmentActivity;

public class MainActivity extends FragmentActivity {
    public static boolean isFreshen;
}
