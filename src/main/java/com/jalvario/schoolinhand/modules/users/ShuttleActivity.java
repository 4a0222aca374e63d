/*
 * Manages the pickup contacts for the user's first child and shows them as two titled groups, each
 * a grid of tiles. onResume fetches the list from the server when the network is up and saves it
 * through SQLiteUtils. A code-200 reply, a request error, or having no network each send
 * GET_SHUTTLE_SUCCESS, and the handler then runs initData, which rebuilds both groups from the
 * stored copy, so the screen shows local data. Stored entries of type 0 go to the common group and
 * all others to the temporary group, and a group with room gets an extra TYPE_ADD tile that opens
 * AddShuttleActivity. A long press on an entry asks for confirmation, deletes it on the server and
 * then locally, and reloads.
 */
package com.jalvario.schoolinhand.modules.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AppChild;
import com.jalvario.schoolinhand.domain.AppChildrenPackUp;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.widget.AlbumGridView;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.NetworkInfoManager;
import com.jalvario.schoolinhand.util.SQLiteUtils;
import com.jalvario.schoolinhand.util.UrlBuilder;
import com.jalvario.schoolinhand.util.dialog.SweetAlertDialog;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 接送人管理：
 */
public class ShuttleActivity extends Activity implements View.OnClickListener {
    /**
     * Group labels. They become the names of the add tiles and are passed to AddShuttleActivity as
     * the "type" extra, which tells the add page which group the new contact belongs to.
     */
    public static final String COMMON = "常用";
    public static final String TEMPORATY = "临时";
    @ViewInject(R.id.as_back)
    TextView as_back;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.as_add)
    TextView as_add;

    /**
     * Message code that makes the handler run initData. It is sent after a code-200 fetch, after a
     * fetch error, after a successful delete, and when onResume finds no network.
     */
    private final int GET_SHUTTLE_SUCCESS = 1;
    /**
     * Type value of the placeholder add tiles only. Stored entries are split by type 0 versus any
     * other value, so this value just marks the placeholders in the grids and click handlers.
     */
    private final int TYPE_ADD = 3;
    /**
     * Group capacities are three common entries and one temporary entry.
     */
    private final int COMMON_MAX_SIZE = 3;
    /**
     * A group gets its add tile only while it holds fewer stored entries than its limit: two
     * common entries leave room for an add tile, three leave none; one temporary entry leaves
     * none.
     */
    private final int TEMP_MAX_SIZE = 1;
    /**
     * Two maps, common first and temporary second, each holding "data" (that group's tile list)
     * and "text" (the row title); ListViewAdapter reads these keys.
     */
    private List<Map<String, Object>> AllList;
    private RequestQueue requestQueue;
    /**
     * Stays true until a delete succeeds. While true, initData sets a new adapter; once false,
     * every later rebuild, resumes included, reuses the existing adapter.
     */
    private boolean isDlete = true;
    private ListViewAdapter adapter;
    /**
     * Taken from AppContext; only element 0 is used, as the cId of the fetch.
     */
    private ArrayList<AppChild> childArrayList;
    private ArrayList<AppChildrenPackUp> childrenPackUpList;
    private LinkedList<AppChildrenPackUp> childrenPackUpList_common;
    private LinkedList<AppChildrenPackUp> childrenPackUpList_temporary;
    /**
     * Every reload goes through this handler, so initData runs on the thread that created the
     * activity, whichever callback asked for it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_SHUTTLE_SUCCESS:
                    initData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle);
        // Must run before initLintener, because it fills the @ViewInject fields that the listeners
        // are set on.
        ViewUtils.inject(this);
        initLintener();
        intiVariable();
    }

    /**
     * 初始化变量
     */
    private void intiVariable() {
        childArrayList = AppContext.getChild();
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * 初始化监听
     */
    private void initLintener() {
        as_back.setOnClickListener(this);
        as_add.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so entries added in AddShuttleActivity appear when the user comes
        // back. With no network, only what was stored earlier is shown.
        if (NetworkInfoManager.isNetworkAvailable(this)) {
            getShuttle();
        } else {
            handler.sendEmptyMessage(GET_SHUTTLE_SUCCESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue, so pending fetch or delete requests are no longer dispatched after the
        // screen is gone.
        requestQueue.stop();
    }

    @Override
    public void onClick(View view) {
        // Only back has a case. as_add is given this listener too, but tapping it does nothing
        // here; adding goes through the add tiles.
        switch (view.getId()) {
            case R.id.as_back:
                finish();
                break;
        }
    }

    /**
     * ListView 数据 HashMap<key, Object>: key=text 描述，key=data LinkedList<AppChildrenPackUp>
     */
    private void initData() {
        // One placeholder per group is built up front. Each is appended only if its group has
        // room, and it always ends up as the last tile.
        AppChildrenPackUp childrenPackUp_common = new AppChildrenPackUp();
        childrenPackUp_common.setType(TYPE_ADD);
        AppChildrenPackUp childrenPackUp_temporary = new AppChildrenPackUp();
        childrenPackUp_temporary.setType(TYPE_ADD);
        childrenPackUpList_common = new LinkedList<>();
        childrenPackUpList_temporary = new LinkedList<>();

        // The local store is what drives the screen; server results reach the grids only after
        // getShuttle has saved them.
        childrenPackUpList = (ArrayList<AppChildrenPackUp>) SQLiteUtils.getAllAppChildrenPackUp();
        if (childrenPackUpList != null && childrenPackUpList.size() > 0) {
            for (int i = 0; i < childrenPackUpList.size(); i++) {
                AppChildrenPackUp childrenPack = childrenPackUpList.get(i);
                // Type 0 is common; every other stored type, whatever its value, lands in the
                // temporary group.
                if (childrenPack.getType() == 0) {
                    childrenPackUpList_common.add(childrenPack);
                } else {
                    childrenPackUpList_temporary.add(childrenPack);
                }
            }
            if (childrenPackUpList_common.size() < COMMON_MAX_SIZE) {
                childrenPackUp_common.setName(COMMON);
                childrenPackUpList_common.addLast(childrenPackUp_common);
            }
            if (childrenPackUpList_temporary.size() < TEMP_MAX_SIZE) {
                childrenPackUp_temporary.setName(TEMPORATY);
                childrenPackUpList_temporary.addLast(childrenPackUp_temporary);
            }
        } else {
            // With nothing stored, both groups are empty, so each shows only its add tile; the
            // temporary size check on the next lines always passes here.
            childrenPackUp_common.setName(COMMON);
            childrenPackUpList_common.addLast(childrenPackUp_common);
            if (childrenPackUpList_temporary.size() < TEMP_MAX_SIZE) {
                childrenPackUp_temporary.setName(TEMPORATY);
                childrenPackUpList_temporary.addLast(childrenPackUp_temporary);
            }
        }
        // A new list is built on each call, so setList below swaps in fresh data rather than
        // changing the old maps.
        AllList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("data", childrenPackUpList_common);
        map1.put("text", "常用接送人");
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("data", childrenPackUpList_temporary);
        map2.put("text", "临时接送人");
        AllList.add(map1);
        AllList.add(map2);
        // The first build sets a fresh adapter. After a delete, the existing adapter gets the new
        // list and is notified.
        if (isDlete) {
            adapter = new ListViewAdapter(this, AllList);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(AllList);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 获取数据
     */
    private void getShuttle() {
        // Fetches the entries of the first child, so childArrayList must hold at least one child.
        Map<String, String> params = new HashMap<>();
        params.put("cId", childArrayList.get(0).getUuid());
        String url = UrlBuilder.build("/api/getChildrenPackup", params);
        L.i("获取接送人：" + url);
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
            @Override
            public void onResponse(SdkHttpResult sdkHttpResult) {
                if (sdkHttpResult != null) {
                    // Only code 200 leads anywhere. A null result or another code sends no
                    // message, so the grids are left as they were.
                    if (sdkHttpResult.getCode() == 200) {
                        String result = sdkHttpResult.getResult();
                        childrenPackUpList = (ArrayList<AppChildrenPackUp>) JSON.parseArray(result, AppChildrenPackUp.class);
                        L.i("临时接送人长度：" + (childrenPackUpList == null ? 0 : childrenPackUpList.size()));
                        // An empty server list is not saved, so entries stored earlier stay in
                        // SQLite and are shown again by initData.
                        if (childrenPackUpList != null && childrenPackUpList.size() > 0) {
                            SQLiteUtils.saveShuttle(childrenPackUpList);
                        }
                        handler.sendEmptyMessage(GET_SHUTTLE_SUCCESS);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a failure the list is rebuilt from what was stored earlier.
                if (volleyError != null) {
                    WinToast.toast(ShuttleActivity.this, R.string.checkNetwork);
                }
                handler.sendEmptyMessage(GET_SHUTTLE_SUCCESS);
            }
        });
        requestQueue.add(fastJson);
    }

    /**
     * 删除数据
     */
    private void deleteShuttle(final String uuid) {
        // Deletes one entry by its uuid. Only a code-200 reply removes the local row and reloads;
        // an error just shows a toast and leaves the grids unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("id", uuid);
        String url = UrlBuilder.build("/api/deletePackup", params);
        L.i("删除接送人：" + url);
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
            @Override
            public void onResponse(SdkHttpResult sdkHttpResult) {
                if (sdkHttpResult != null) {
                    if (sdkHttpResult.getCode() == 200) {
                        // Switches later reloads to reuse the current adapter instead of creating
                        // a new one.
                        isDlete = false;
                        SQLiteUtils.deletAppChildrenPackUpById(uuid);
                        handler.sendEmptyMessage(GET_SHUTTLE_SUCCESS);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null) {
                    WinToast.toast(ShuttleActivity.this, R.string.checkNetwork);
                }
            }
        });
        requestQueue.add(fastJson);
    }


    /**
     * Adapter for the tiles of one group. Add tiles show the label "添加" and an add icon; other
     * tiles show the contact's name and a portrait loaded from its URL.
     */
    class GridViewAdapter extends BaseAdapter {
        private Context context;
        private List<AppChildrenPackUp> list;
        private LayoutInflater inflater;

        public GridViewAdapter(Context context, List<AppChildrenPackUp> list) {
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AppChildrenPackUp childrenPack = list.get(i);
            // A new view is inflated for every position; the recycled view passed in is not used.
            View itemView = inflater.inflate(R.layout.shuttle_gridview_item, null);
            ImageView shuttle_bg = (ImageView) itemView.findViewById(R.id.shuttle_bg);
            TextView shuttle_name = (TextView) itemView.findViewById(R.id.shuttle_name);
            AsyncImageView shuttle_Portrait = (AsyncImageView) itemView.findViewById(R.id.shuttle_Portrait);
            shuttle_bg.setImageResource(R.drawable.gridview_item_bg);
            if (childrenPack.getType() == TYPE_ADD) {
                shuttle_name.setText("添加");
                shuttle_Portrait.setImageResource(R.drawable.add_shuttle);
            } else {
                shuttle_name.setText(childrenPack.getName());
                // A new BitmapUtils is created for each tile that shows a portrait.
                BitmapUtils bitmapUtils = new BitmapUtils(context);
                bitmapUtils.display(shuttle_Portrait, childrenPack.getPortrait());
            }
            return itemView;
        }
    }

    /**
     * One row per group map. Each row title comes from "text", and each row builds a
     * GridViewAdapter over the group's "data" list and wires the tile click handlers.
     */
    class ListViewAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, Object>> list;
        private LayoutInflater inflater;

        public ListViewAdapter(Context context, List<Map<String, Object>> list) {
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setList(List<Map<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Map<String, Object> map = list.get(i);
            // The cast matches initData, which always stores a LinkedList under "data".
            final LinkedList<AppChildrenPackUp> childrenPackList = (LinkedList<AppChildrenPackUp>) map.get("data");
            View itemView = inflater.inflate(R.layout.shuttle_list_item, null);
            AlbumGridView common_gridView = (AlbumGridView) itemView.findViewById(R.id.common_gridView);
            TextView common_text = (TextView) itemView.findViewById(R.id.common_text);
            common_text.setText(map.get("text").toString());
            GridViewAdapter gridViewAdapter = new GridViewAdapter(context, childrenPackList);
            common_gridView.setAdapter(gridViewAdapter);
            common_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Taps act only on add tiles. The tile's name, COMMON or TEMPORATY, is
                    // forwarded so the add page knows which group is being added to.
                    if (childrenPackList.get(position).getType() == TYPE_ADD) {
                        openAddShuttle(childrenPackList.get(position).getName());
                    }
                }
            });
            common_gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A long press on an add tile does nothing but still returns true, so the
                    // event is consumed either way.
                    if (childrenPackList.get(i).getType() != TYPE_ADD) {
                        showNoticeDialog(childrenPackList.get(i).getName(), childrenPackList.get(i).getUuid());
                    }
                    return true;
                }
            });
            return itemView;
        }

        /**
         * 打开添加接送人页面
         *
         * @param type 接送人类型
         */
        private void openAddShuttle(String type) {
            // Nothing is returned from the add page; the new entry shows up because onResume
            // reloads when the user comes back.
            Intent intent = new Intent(context, AddShuttleActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }

        /**
         * 展示删除
         *
         * @param noticeContent
         */
        private void showNoticeDialog(String noticeContent, final String uuid) {
            // Confirm calls deleteShuttle with the entry's uuid and then dismisses the dialog;
            // cancel only dismisses it.
            new SweetAlertDialog(context, 3)
                    .setTitleText("警告")
                    .setContentText("是否删除" + '<' + noticeContent + '>' + "接送人？")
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
                            deleteShuttle(uuid);
                            sDialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
