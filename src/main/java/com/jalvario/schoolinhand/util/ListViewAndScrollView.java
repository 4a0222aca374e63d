/*
 * Sizes a ListView to its full content by inflating and measuring every row once, so the list
 * needs no scrolling of its own.
 */
package com.jalvario.schoolinhand.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollView 中的 ListView：按所有行的高度设置其高度
 */
public class ListViewAndScrollView {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Zero specs are UNSPECIFIED, so each row reports its natural height.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three 100px rows with 2px dividers give 304, and an
        // empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
