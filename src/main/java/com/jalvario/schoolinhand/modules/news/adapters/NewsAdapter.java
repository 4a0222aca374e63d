/*
 * Binds a list of AppNews items to rows built from item_news, keeping a ViewHolder in each row's
 * tag so that reused rows skip findViewById. The adapter reads the caller's list directly, so
 * getCount and getView follow its current contents. Once setListView has supplied the XListView,
 * updateItemData can swap one item and redraw only its on-screen row instead of rebuilding the
 * list; without the list view it only replaces the data.
 */
package com.jalvario.schoolinhand.modules.news.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.modules.news.widget.XListView;
import com.jalvario.schoolinhand.util.DateUtils;

import java.util.List;

/**
 * 新闻列表：标题、内容、时间、是否已读、浏览次数。tag 为板块名，各板块的行相同。
 */
public class NewsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AppNews> dataList;
    private XListView listView;

    public NewsAdapter(Context context, List<AppNews> dataList, String tag) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    public void setListView(XListView listView) {
        this.listView = listView;
    }

    public void setDataList(List<AppNews> dataList, String tag) {
        this.dataList = dataList;
    }

    /**
     * 用新的数据替换同一新闻，只重绘它可见的那一行
     */
    public void updateItemData(AppNews appNews) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getUuid().equals(appNews.getUuid())) {
                dataList.set(i, appNews);
                if (listView != null) {
                    // Converts the data index to a child index: header rows shift it forward and
                    // the first visible position shifts it back. For example, with one header,
                    // item 4 and first visible position 3 give child 2; a row that is off screen
                    // comes back null.
                    View row = listView.getChildAt(i + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                    if (row != null) {
                        // Passing the existing row as convertView makes getView rebind its holder
                        // in place, so no new view is inflated.
                        getView(i, row, listView);
                    }
                }
                // Stops at the first item with the same uuid; any later duplicates are left
                // unchanged.
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            holder.content = (TextView) convertView.findViewById(R.id.news_content);
            holder.time = (TextView) convertView.findViewById(R.id.news_time);
            holder.unread = (TextView) convertView.findViewById(R.id.news_unread);
            holder.viewCount = (TextView) convertView.findViewById(R.id.news_viewCount);
            // The holder stored in the tag is what the else branch reads back when this row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppNews appNews = dataList.get(position);
        holder.title.setText(appNews.getTitle());
        holder.content.setText(appNews.getContent());
        holder.time.setText(DateUtils.fromToday(appNews.getInsertTime()));
        holder.unread.setVisibility(appNews.isReaded() ? View.GONE : View.VISIBLE); // 未读提醒
        holder.viewCount.setText(convertView.getContext().getString(R.string.news_view_count, appNews.getViewCount()));
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        TextView unread;
        TextView viewCount;
    }
}
