package com.jalvario.schoolinhand.util;

public class UpdateManager {

    /**
     * Tag string for this class, set to its simple name.
     */
    private static String TAG = "UpdateManager";
}
