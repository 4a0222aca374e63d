/*
 * Lists the current user's own posts, picked from the cached "最新" news list by matching each
 * post's author to the user's uuid, and lets the user delete them. No fetch is made here; the list
 * comes only from AppContext's cache, and the refresh layout is only given its colours. A long
 * press opens a confirm dialog, and confirming sends a delete request. A code-200 reply removes
 * the post from the list that the adapter shares, refreshes the adapter, and shows the empty-state
 * text once nothing is left.
 */
package com.jalvario.schoolinhand.modules.users;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.adapters.NewsAdapter;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.UrlBuilder;
import com.jalvario.schoolinhand.util.dialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TrendsActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener {

    private SwipeRefreshLayout _mSwipeRefreshLayout;
    private ListView _lv_list;
    private NewsAdapter _newsAdapter;
    /**
     * Holds the filtered posts. The same list object is handed to NewsAdapter, so changes here
     * show after notifyDataSetChanged.
     */
    private LinkedList<AppNews> _dataList = null;
    public RequestQueue requestQueue;
    private TextView noDateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends_layout);
        _dataList = new LinkedList<>();
        requestQueue = Volley.newRequestQueue(this);
        noDateText = (TextView) findViewById(R.id.noDateText);
        _mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Only the spinner colour is set; no refresh listener is registered here.
        _mSwipeRefreshLayout.setColorSchemeResources(getPullToRefreshColorResources());
        _lv_list = (ListView) findViewById(R.id.lv_list);
        initData();
        initListener();
    }

    //初始化事件响应
    public void initListener() {
        _lv_list.setOnItemClickListener(this);
        _lv_list.setOnItemLongClickListener(this);

        findViewById(R.id.as_back).setOnClickListener(this);
    }

    public void initData() {
        // When the cache has no list, nothing is added and the empty-state text is shown.
        LinkedList<AppNews> _cachedataList = AppContext.getNews("最新");
        String userid = AppContext.getAppUser().getUuid();
        if (_cachedataList != null) {
            for (AppNews an : _cachedataList) {
                if (an.getAuthor().equals(userid)) {
                    _dataList.add(an);
                }
            }
        }

        if (_dataList != null) {
            // The adapter is created only when there are posts. With none, the empty-state text
            // shows and there are no rows to long-press, so the delete path never runs.
            if (_dataList.size() > 0) {
                _newsAdapter = new NewsAdapter(this, _dataList, "");
                _lv_list.setAdapter(_newsAdapter);
            } else {
                noDateText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新颜色
     */
    protected int[] getPullToRefreshColorResources() {
        return new int[]{R.color.color_primary};
    }

    /**
     * item点击
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

    }

    /**
     * item长按
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position is used directly as an index into _dataList, the same list the adapter
        // displays.
        L.i(_dataList.get(position).getUuid() + " 删除的ID");
        deleteNewInfo(_dataList.get(position), position);
        return true;
    }

    /**
     * 删除信息
     */
    public void deleteNewInfo(final AppNews appNews, final int position) {
        new SweetAlertDialog(this, 3)
                .setTitleText("是否删除此" + appNews.getTitle())
                .setContentText("")
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();

                        // The map is sized for the single "id" parameter.
                        Map<String, String> params = new HashMap<>(2);
                        params.put("id", appNews.getUuid());
                        String url = UrlBuilder.build("/api/deleteNews", params);
                        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
                            @Override
                            public void onResponse(SdkHttpResult sdkHttpResult) {
                                if (sdkHttpResult != null) {
                                    if (sdkHttpResult.getCode() == 200) {
                                        if(_dataList != null && _dataList.size() > 0){
                                            // This removes the post that was long-pressed, wherever
                                            // earlier deletes have moved it. The adapter shares this
                                            // list, so notifying it is enough to redraw.
                                            _dataList.remove(appNews);
                                        }
                                        // Both branches refresh the adapter; only an emptied list
                                        // also brings up the empty-state text.
                                        if (_dataList.size() > 0) {
                                            _newsAdapter.notifyDataSetChanged();
                                        } else {
                                            _newsAdapter.notifyDataSetChanged();
                                            noDateText.setVisibility(View.VISIBLE);
                                        }
                                        WinToast.toast(TrendsActivity.this, "删除成功！");
                                        // Runs only after a successful delete, once the list and
                                        // the toast have been updated.
                                        AppContext.deleteCacheUpdate();
                                    } else {
                                        // With any other code, the server's result string is shown
                                        // as the toast and the list stays as it was.
                                        String result = sdkHttpResult.getResult();
                                        WinToast.toast(TrendsActivity.this, result);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On a request error the list is left unchanged, so the user can
                                // long-press and try again.
                                WinToast.toast(TrendsActivity.this, "删除失败，请重试！");
                            }
                        });
                        requestQueue.add(fastJson);
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops dispatching any delete request still pending when the screen closes.
        requestQueue.stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.as_back:
                finish();
                break;
        }
    }
}
