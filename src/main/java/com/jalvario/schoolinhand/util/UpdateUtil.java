package com.jalvario.schoolinhand.util;

public class UpdateUtil {

    /**
     * Tag string for this class, set to its simple name.
     */
    private static String TAG = "UpdateUtil";
}
