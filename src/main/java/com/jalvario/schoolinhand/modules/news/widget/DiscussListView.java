/*
 * Adds nothing to ListViewForScrollView and inherits its measuring, which makes the list as tall
 * as all its rows.
 */
package com.jalvario.schoolinhand.modules.news.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 在 ScrollView 中显示全部行的 ListView(评论详情)
 */
public class DiscussListView extends ListViewForScrollView {

    public DiscussListView(Context context) {
        super(context);
    }

    public DiscussListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
