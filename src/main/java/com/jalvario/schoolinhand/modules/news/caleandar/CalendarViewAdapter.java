/*
 * Makes a few card views act as an endless pager: getCount reports Integer.MAX_VALUE and position
 * % length picks the card, so with 3 cards page 5 shows card 2. Because pages share cards,
 * destroyItem leaves them in place, and instantiateItem first detaches a card from its old parent
 * because addView throws when a view already has one.
 */
package com.jalvario.schoolinhand.modules.news.caleandar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 日历翻页的适配器：几张月卡轮流使用，第 position 页用第 position % 张
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

    private V[] views;

    public CalendarViewAdapter(V[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V view = views[position % views.length];
        // 卡片少时同一张可能还在别的页上，先取下来
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 卡片还要给别的页用，不移除
    }

    public V[] getAllItems() {
        return views;
    }

    public void setViews(V[] views) {
        this.views = views;
    }
}
