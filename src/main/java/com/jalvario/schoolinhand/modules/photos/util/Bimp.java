/*
 * Shares one static, app-wide list of selected ImageItem objects; removeImages empties that same
 * list in place.
 */
package com.jalvario.schoolinhand.modules.photos.util;

import java.util.ArrayList;

/**
 * 选中待上传的图片
 */
public class Bimp {

    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

    /** 清空选中的图片 */
    public static void removeImages() {
        tempSelectBitmap.clear();
    }
}
