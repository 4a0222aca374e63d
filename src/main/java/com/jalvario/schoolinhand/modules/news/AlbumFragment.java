/*
 * Shows one section's news items grouped by day as albums in a pull-to-refresh list. On resume,
 * handler message 1 first rebuilds the list from the SQLite cache. If the network is up, it then
 * asks the server for items newer than the "ALBUMGETTIME" preference; those go into the cache, and
 * message 1 re-reads the cache, regroups, and moves that timestamp to the first item's insert
 * time. Load-more asks for items before the last item's time, appends them to dataList in memory
 * only, and message 2 regroups without touching the cache. The section name (the cache key) and
 * the section id (a request parameter) are read from the fields set by the two setters.
 */
package com.jalvario.schoolinhand.modules.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.Album;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.adapters.ListViewAdapter;
import com.jalvario.schoolinhand.modules.news.widget.XListView;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.NetworkInfoManager;
import com.jalvario.schoolinhand.util.SQLiteUtils;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlbumFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener{
    private XListView mListView;
    /**
     * Built on albumList in initView; getAlbumList replaces albumList with a new list each time,
     * so the handler passes that list in through setmList before notifying.
     */
    ListViewAdapter albumAdapter;
    /**
     * Runs only the delayed refresh and load-more runnables; the handler field below does the list
     * updates.
     */
    private Handler mHandler;
    private View _inflatedView;

    public RequestQueue requestQueue;

    private AppUser appUser;
    /**
     * Flat list of news items behind the albums; index 0 supplies the next "ALBUMGETTIME" value
     * and the last index supplies the load-more cutoff.
     */
    private List<AppNews> dataList;
    /**
     * Holds the most recently parsed response; it is shared by the new-data and load-more
     * callbacks.
     */
    private List<AppNews> downLoadTemp;
    private List<Album> albumList;
    private List<AppNews> cacheList;
    private String sectionName;
    private String sectionId;



    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflatedView = inflater.inflate(R.layout.fragment_class2__news_info, null);
        // Must run before initView, because the adapter is created on albumList and the list view
        // needs the adapter.
        initVariable();
        initView(_inflatedView);
        return _inflatedView;
    }

    public void initView(View _inflatedView) {
        mListView = (XListView) _inflatedView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // 设置下拉刷新的listview
        mListView.setPullRefreshEnable(true);
        // 设置上拉刷新的listview
        mListView.setPullLoadEnable(true);
        // 设置能够自动加载
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        // 设置刷新时间
        mListView.setRefreshTime(getTime());
        albumAdapter = new ListViewAdapter(getActivity(), albumList);
        mListView.setAdapter(albumAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the cached albums at once, even offline, before any network request is made.
        handler.sendEmptyMessage(1);
        if (NetworkInfoManager.isNetworkAvailable(getActivity())) {
            getNewData();
        }
    }

    public void initVariable() {
        albumList = new ArrayList<Album>();
        dataList = new LinkedList<AppNews>();
        appUser = AppContext.getAppUser();
        mHandler = new Handler();
        requestQueue = Volley.newRequestQueue(getActivity());
        String time = AppContext.getSharedPreferences("ALBUMGETTIME");
        // Seeds a default cutoff on first use, so the first request fetches every item after
        // 2015-01-01 00:00:00.
        if(time.equals("")) {
            AppContext.saveSharedPreferences("ALBUMGETTIME", "2015-01-01 00:00:00");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onRefresh() {
        // After 2.5 s the fetch starts and onLoad stops the refresh indicator at once; the list
        // itself updates later, when the response posts message 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNewData();
                onLoad();
            }
        }, 2500);
    }

    @Override
    public void onLoadMore() {
        // Same timing as onRefresh: the footer indicator stops before the load-more response
        // arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoadMoreData();
                onLoad();
            }
        }, 2500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }


    private String getTime() {
        // Produces the label shown as the last refresh time, for example "06-15 14:30".
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 runs after resume and after every new-data response or error. It replaces
            // dataList from the cache, regroups it, and stores the first item's time as the next
            // "dt".
            if(msg.what == 1) {
                getCacheData();
                getAlbumList(dataList);
                if (dataList != null && dataList.size() > 0) {
                    AppContext.saveSharedPreferences("ALBUMGETTIME", dataList.get(0).getInsertTime());
                }
                albumAdapter.setmList(albumList);
                albumAdapter.notifyDataSetChanged();
            }

            // Message 2 follows load-more and regroups dataList as it stands, without reading the
            // cache.
            if(msg.what == 2){
                getAlbumList(dataList);
                albumAdapter.setmList(albumList);
                albumAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Replaces dataList only when the cache has rows; a null or empty cache leaves dataList,
     * including any loaded-more rows, unchanged.
     */
    public void getCacheData() {
        cacheList = SQLiteUtils.getAppNews(sectionName);
        if(cacheList!=null && cacheList.size() > 0) {
            if(dataList.size() > 0 ) {
                dataList.clear();
            }
            for (int i=0;i<cacheList.size();i++) {
                dataList.add(cacheList.get(i));
            }
        }
    }

    /**
     * Groups items by the first 10 characters of their insert time. Example: item A has time
     * "2015-03-02 08:00:00", images "a.jpg;b.jpg" and content "Hi"; item B has time "2015-03-02
     * 09:00:00", image "c.jpg" and empty content. They give one album: date "2015-03-02", path
     * "a.jpg;b.jpg;c.jpg;", context "Hi_Hi_ _", and insertTime with A's time twice and B's once.
     */
    public void getAlbumList(List<AppNews> list) {
        albumList = new ArrayList<>();
        String[] times = new String[list.size()];

        for(int i=0;i<list.size();i++) {

            if(list.get(i).getInsertTime() != null && list.get(i).getInsertTime().length()>0){
                // Slots stay null for items without an insert time; the substring assumes the time
                // has at least 10 characters.
                times[i] = list.get(i).getInsertTime().substring(0,10);
            }
        }

        times = timeNotPepeat(times);

        for (int i = 0;i < times.length;i++) {
            Album album = new Album();
            album.setUpdateTime(times[i]);
            String path = "";
            String insertTime = "";
            String context = "";
            for (int j = 0;j < list.size();j++) {
                if(list.get(j).getInsertTime() != null && list.get(j).getInsertTime().length()>0) {
                    String time = list.get(j).getInsertTime().substring(0, 10);
                    if (times[i].equals(time)) {
                        String[] images;
                        String image = list.get(j).getImage();
                        // Items with no image, an empty image or the text "(null)" add nothing,
                        // but their day still gets an album, possibly with empty strings.
                        if(image != null && !image.equals("") && !image.equals("(null)")) {
                            path += image + ";";
                            images = list.get(j).getImage().split(";");
                            // Adds one insert-time entry and one context entry per image, so the
                            // ";"-separated times and the "_"-separated contexts line up with the
                            // image paths by index.
                            for(int k=0;k<images.length;k++)
                            {
                                insertTime = insertTime + list.get(j).getInsertTime() + ";";
                                //空格和下划线表示一张图片
                                if(list.get(j).getContent().equals(""))
                                    context += " _";
                                else
                                    context += list.get(j).getContent() + "_";
                            }
                        }
                    }
                }
            }
            album.setImagePath(path);
            album.setContext(context);
            album.setInsertTime(insertTime);
            albumList.add(album);
        }
    }

    // Removes duplicate dates, keeping the first occurrence order
    public String[] timeNotPepeat(String[] time){
        List<String> list = new ArrayList<String>();
        for(int i=0,j=time.length;i<j;i++){
            if(time[i] != null && list.contains(time[i]) == false){
                list.add(time[i]);
            }
        }
        // Items without an insert time leave null slots, which are skipped; an empty input gives
        // an empty array, so getAlbumList builds no album.
        return list.toArray(new String[0]);
    }

    public void getNewData() {

        Map<String,String> params = new HashMap<String, String>();
        // The item cutoff "dt" is the stored timestamp, which handler message 1 moves forward
        // after each successful update.
        params.put("userId",appUser.getUuid());
        params.put("sectionId", sectionId);
        params.put("dt",AppContext.getSharedPreferences("ALBUMGETTIME"));
        String url = UrlBuilder.build("/api/unReadTopics",params);
        L.i(AppContext.getSharedPreferences("ALBUMGETTIME") + "获取的相册：" + url);

        final FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult sdkHttpResult) {
                        // Only code 200 is handled; any other code sends no message, so the list
                        // stays as it was.
                        if (null != sdkHttpResult && sdkHttpResult.getCode() == 200) {

                            String strJson = sdkHttpResult.getResult();
                            downLoadTemp = JSON.parseArray(strJson,AppNews.class);
                            if(downLoadTemp != null && downLoadTemp.size() > 0) {
                                // New items go into the cache under the section name, and message
                                // 1 then reads them back from the cache rather than from
                                // downLoadTemp.
                                SQLiteUtils.saveAppNews(downLoadTemp,sectionName);
                            }
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ve) {
                // A failed request still reloads from the cache, so the list shows the stored
                // data.
                handler.sendEmptyMessage(1);
            }
        }
        );
        requestQueue.add(fastJson);

    }

    /**
     * Used here only for logging; it returns the fixed default date when no data is loaded.
     */
    public String getLastGetDataDate() {
        if(dataList != null && dataList.size() > 0) {
            return dataList.get(0).getInsertTime().toString();
        }else{
            return "2015-01-01 00:00:00";
        }
    }

    /**
     * Returns the oldest-position item's time, or an empty string that makes getLoadMoreData skip
     * the request.
     */
    public String getLoadMoreGetDataDate() {
        if(dataList != null && dataList.size() > 0) {
            int end = dataList.size() - 1;
            return dataList.get(end).getInsertTime();
        }else{
            return "";
        }
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }

    public void getLoadMoreData() {

        Map<String,String> params = new HashMap<String, String>();
        params.put("userId",appUser.getUuid());
        params.put("sectionId", sectionId);
        params.put("dt",getLoadMoreGetDataDate());
        // "false" asks the server for items before "dt" rather than after it.
        params.put("isAfter","false");
        L.i("加载更多数据的加载时间：" + getLastGetDataDate());
        String url = UrlBuilder.build("/api/unReadTopics",params);
        L.i("加载更多获取数据:"+url);
        // With an empty dataList no request is sent; onLoad has already stopped the indicator.
        if(!getLoadMoreGetDataDate().equals("")) {
            final FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class,
                    new Response.Listener<SdkHttpResult>() {
                        @Override
                        public void onResponse(SdkHttpResult sdkHttpResult) {
                            if (null != sdkHttpResult && sdkHttpResult.getCode() == 200) {

                                String strJson = sdkHttpResult.getResult();
                                downLoadTemp = JSON.parseArray(strJson, AppNews.class);
                                if (downLoadTemp != null && downLoadTemp.size() > 0) {
                                    // Appended only in memory; the next message 1 with a non-empty
                                    // cache replaces dataList, which drops these rows.
                                    dataList.addAll(downLoadTemp);
                                }
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError ve) {
                    // The toast and the regroup happen only for a non-null error.
                    if (ve != null) {
                        WinToast.toast(getActivity(), "请注意检查网络");
                        handler.sendEmptyMessage(2);
                    }
                }
            }
            );
            requestQueue.add(fastJson);
        }
    }
}
