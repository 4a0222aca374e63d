/*
 * Adds nothing to AlbumGridView and inherits its measuring, which makes the grid as tall as all
 * its rows inside a scrolling parent.
 */
package com.jalvario.schoolinhand.modules.news.photoview.tool;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvario.schoolinhand.modules.news.widget.AlbumGridView;

/**
 * 在 ScrollView 中显示全部图片的 GridView(新闻图片)
 */
public class NoScrollGridView extends AlbumGridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
