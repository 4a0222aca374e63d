/*
 * Shows one news section as a pull-to-refresh, load-more list backed by a local SQLite cache. On
 * resume, on pull-down or on a "Refresh" broadcast, getNewData asks the server for topics after a
 * timestamp stored in shared preferences under the tab's tag and saves them to SQLite. It then
 * posts message 1, so the handler reloads the list from the cache and stores the first item's
 * insert time as the next timestamp. Load-more (message 2) asks for items before the last item's
 * insert time and appends them in memory only. The tag and section id key both the cache and the
 * requests, so they must be set before onCreateView unless restored from saved state.
 */
package com.jalvario.schoolinhand.modules.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.jalvario.schoolinhand.MainActivity;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.adapters.NewsAdapter;
import com.jalvario.schoolinhand.modules.news.widget.XListView;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.NetworkInfoManager;
import com.jalvario.schoolinhand.util.SQLiteUtils;
import com.jalvario.schoolinhand.util.UrlBuilder;
import com.jalvario.schoolinhand.util.dialog.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Normal_NewsInfoFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, XListView.IXListViewListener {
	private View _inflatedView;
	private XListView mListView;
	private NewsAdapter _newsAdapter;
	private AppUser appUser;
	public RequestQueue requestQueue;

	private String sectionsId;
	/**
	 * Keys the stored fetch timestamp in shared preferences, the SQLite rows read back in
	 * getCacheData and the adapter's display.
	 */
	private String tag;
	private String dataTag;
	/**
	 * The list the adapter shows; getCacheData replaces it with a new list object, so the handler
	 * passes it back to the adapter after each reload.
	 */
	private List<AppNews> cacheList;
	private List<AppNews> downLoadTemp;// 下载临时集合
	private final String BROADCAST_ACTION = "Refresh";//新消息广播过滤器
	private IntentFilter filter;
	/**
	 * Guards against a second load-more while one is pending: cleared in onLoadMore, set again by
	 * message 2 or when there is nothing to page from.
	 */
	private boolean isLoadMore = true;
	/**
	 * Cleared by onItemClick so that the resume after returning from a news item skips the cache
	 * reload and fetch; onResume sets it again.
	 */
	private boolean isFefurbish = true;

	private Handler mHandler;
	private int mIndex = 0;
	private int mRefreshIndex = 0;

	public void setTitle(String strTitle) {
		this.tag = strTitle;
		this.dataTag = AppContext.getAppUser().getUuid() + this.tag + "Data";
	}

	public void setSectionsId(String sectionsId) {
		this.sectionsId = sectionsId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 当应用内存过低后，再次从后台唤醒
		if (savedInstanceState != null) {
			this.sectionsId = savedInstanceState.getString("sectionId");
			this.appUser = (AppUser) savedInstanceState.getSerializable("user");
			this.tag = savedInstanceState.getString("tag");
			// Writes the saved timestamp back to shared preferences so the next incremental fetch
			// resumes from it.
			AppContext.saveSharedPreferences(this.tag, savedInstanceState.getString("dt"));
		}
		_inflatedView = inflater.inflate(R.layout.fragment_class2__news_info, container, false);
		// initVariable runs first because initView hands cacheList to the adapter and the receiver
		// must exist before any broadcast.
		initVariable();
		initView(_inflatedView);
		return _inflatedView;
	}

	public void initVariable() {
		// Replaces any user restored from the bundle with the one AppContext currently holds.
		appUser = AppContext.getAppUser();
		mHandler = new Handler();
		requestQueue = Volley.newRequestQueue(getActivity());
		cacheList = new ArrayList<AppNews>();
		this.filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION);
		// Paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}

	public void initView(View _inflatedView) {
		mListView = (XListView) _inflatedView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		if (cacheList != null && cacheList.size() > 0) {
			cacheList.clear();
		}
		// The adapter starts with the same, empty list object; later reloads give it a new list
		// through setDataList.
		_newsAdapter = new NewsAdapter(getActivity(), cacheList, this.tag);
		_newsAdapter.setListView(mListView);
		mListView.setAdapter(_newsAdapter); // 绑定数据
	}

	// 当应用内存过低后，再次从后台唤醒
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("user", appUser);
		outState.putString("sectionId", sectionsId);
		outState.putString("tag", this.tag);
		outState.putString("dt", AppContext.getSharedPreferences(this.tag));
		super.onSaveInstanceState(outState);
	}

	/**
	 * 加载更多获取数据的时间
	 */
	public String getLoadMoreGetDataDate() {
		// Returns an empty string when nothing is loaded; getLoadMoreData treats that as nothing
		// to page from.
		String insertTime = "";
		if (cacheList!=null&&cacheList.size() > 0) {
			int position = cacheList.size() - 1;
			insertTime = cacheList.get(position).getInsertTime();
		}
		return insertTime;
	}

	/**
	 * 获取相应新闻制定时间段之后的所有新闻数据
	 */
	public void getNewData() {
		// On the very first fetch for this tag no timestamp is stored, so a fixed starting point
		// is saved.
		if (AppContext.getSharedPreferences(this.tag).equals("")) {
			AppContext.saveSharedPreferences(this.tag, "2015-01-01 00:00:00");// 默认第一个时间点
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", appUser.getUuid());
		params.put("sectionId", this.sectionsId); // 所属板块id
		// The timestamp is the insert time of the newest cached item, saved by the handler after
		// each reload.
		params.put("dt", AppContext.getSharedPreferences(this.tag)); // 获取数据的时间
		String url = UrlBuilder.build("/api/unReadTopics", params);
		L.i(this.tag + " :" + url);
		FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class,
				new Response.Listener<SdkHttpResult>() {

					@Override
					public void onResponse(SdkHttpResult sdkHttpResult) {
						if (sdkHttpResult != null) {
							if (sdkHttpResult.getCode() == 200) {// 请求成功
								String result = sdkHttpResult.getResult();
								if (downLoadTemp != null && downLoadTemp.size() > 0) {
									downLoadTemp.clear();
								}
								// The parsed items go only to SQLite; the list on screen changes
								// when the handler reloads the cache.
								downLoadTemp = JSON.parseArray(result, AppNews.class);
								if (downLoadTemp != null && downLoadTemp.size() > 0) {
									SQLiteUtils.saveAppNews(downLoadTemp,tag);// 缓存数据
								}
							}
						}
						// Sent for success, non-200 and null results alike, and by the error
						// listener too, so the cache is always reloaded and the refresh indicator
						// stopped.
						handler.sendEmptyMessage(1); //刷新新闻集合
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(1); //刷新新闻集合
					}
				});
		 requestQueue.add(fastJson);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 刷新数据
				getCacheData();
				_newsAdapter.setDataList(cacheList,tag);
				_newsAdapter.notifyDataSetChanged();
				if (cacheList != null && cacheList.size() > 0) {
					// The first cached item is taken as the newest; its insert time becomes dt for
					// the next getNewData call.
					AppContext.saveSharedPreferences(tag, cacheList.get(0).getInsertTime());
				}
				onLoad();
			}

			if (msg.what == 2) {
				// Appended items are already in cacheList; this only redraws, re-enables load-more
				// and stops the indicators.
				isLoadMore = true;
				_newsAdapter.notifyDataSetChanged();
				onLoad();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity.isFreshen = false;
		isFefurbish = false;
		// List positions are offset by one for the list's header row, so position 1 maps to
		// cacheList index 0.
		AppNews appNews = cacheList.get(position - 1);
		appNews.setReaded(true);
		appNews.setViewCount(appNews.getViewCount() + 1);
		// Read state and view count are updated both in memory and in SQLite, so a later cache
		// reload keeps them.
		SQLiteUtils.appNewsReader(appNews.getUuid()); //消除调该新闻新消息提醒
		NewsInfoActivity.actionStart(getActivity(), appNews, this);
		SQLiteUtils.updateAppNewsViewCount(appNews.getUuid(), appNews.getViewCount());//修改浏览次数
		_newsAdapter.updateItemData(appNews); //刷新该条item数据
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AppNews appNews = cacheList.get(position - 1);
		// Only the user whose uuid equals the item's author may delete it; others get a toast.
		if (!appUser.getUuid().equals(appNews.getAuthor())) {
			WinToast.toast(getActivity(), "非《" + appNews.getTitle() + "》发布者，无删除权限！");
		} else {
			deleteNewInfo(appNews, position);
		}
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}


	@Override
	public void onResume() {
		super.onResume();
		if (isFefurbish) {
			// The cached list is shown at once; the network fetch below reloads it again when it
			// completes.
			handler.sendEmptyMessage(1); //刷新集合
			if (!NetworkInfoManager.isNetworkAvailable(getActivity())) {
				// The missing-network toast is shown only on the tab tagged 最新.
				if (tag.equals("最新")) {
					WinToast.toast(getActivity(), R.string.checkNetwork);
				}
			} else {
				getNewData();
			}
		}
		isFefurbish = true;
	}
	
	/**
	 * 根据新闻对象删除指定新闻
	 * 
	 * @param appNews
	 *            :新闻对象
	 */
	public void deleteNewInfo(final AppNews appNews, final int position) {
		new SweetAlertDialog(getActivity(), 3)
				.setTitleText("是否删除此《" + appNews.getTitle() + "》").setContentText("")
				.setCancelText("取消").setConfirmText("确定").showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						// The delete request is sent only after the user confirms in the dialog.
						Map<String,String> params = new HashMap<String,String>();
						params.put("id", appNews.getUuid());
						String url = UrlBuilder.build("/api/deleteNews", params);
						FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class,
								new Response.Listener<SdkHttpResult>() {
									@Override
									public void onResponse(SdkHttpResult sdkHttpResult) {
										if (sdkHttpResult != null) {
											if (sdkHttpResult.getCode() == 200) {//请求成功
												SQLiteUtils.deleteAppnews(appNews.getUuid()); // 本地删除此新闻
												// Removes the item by its id: the list may have been
												// reloaded between the long press and the server reply.
												for (int i = 0; i < cacheList.size(); i++) {
													if (cacheList.get(i).getUuid().equals(appNews.getUuid())) {
														cacheList.remove(i);
														break;
													}
												}
												_newsAdapter.notifyDataSetChanged();
												WinToast.toast(getActivity(), R.string.deleteSuccess);
											}else{
												// On a non-200 code the server's result text is
												// shown as the error message.
												String result = sdkHttpResult.getResult();
												WinToast.toast(getActivity(), result);
											}
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										WinToast.toast(getActivity(), R.string.deleteFailAndTay);
									}
								});
						requestQueue.add(fastJson);
					}
				}).show();
	}
	
	
	/**
	 * 获取本地缓存数据
	 */
	public  void getCacheData() {
		// Clears the list the adapter currently holds, then replaces it with a fresh list read
		// from SQLite for this tag.
		if(cacheList.size()>0){
			cacheList.clear();
		}
		cacheList = SQLiteUtils.getAppNews(tag);
	}
	
	//下拉刷新
	@Override
	public void onRefresh() {
		// Waits 2500 ms before checking the network; without a connection it stops the indicator
		// at once instead of fetching.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!NetworkInfoManager.isNetworkAvailable(getActivity())) {
					WinToast.toast(getActivity(), R.string.checkNetwork);
					onLoad();
				} else {
					getNewData();
				}
			}
		}, 2500);
	}
	
	//加载更多
	@Override
	public void onLoadMore() {
		// A load-more that arrives while one is pending is dropped.
		if(isLoadMore){
			isLoadMore = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getLoadMoreData();
				}
			}, 2500);
		}
	}

	/**
	 * Called on every completion path so the pull and load indicators never stay spinning.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Formats the refresh label as month-day hour:minute, e.g. 03-15 09:05.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());// 设置刷新时间格式
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The queue is created per view in initVariable, so it is stopped when that view is
		// destroyed.
		requestQueue.stop();
	}

	@Override
	public  void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching broadcast triggers the same incremental fetch as a pull-down.
			if (intent.getAction().equals(BROADCAST_ACTION)) {
				//重新获取这个时间段新闻数据
				getNewData();
			}
		}
	};
	
	//加载更多获取数据
	public void getLoadMoreData(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", appUser.getUuid());
		params.put("sectionId", this.sectionsId); // 所属板块id
		params.put("dt", getLoadMoreGetDataDate()); // 获取数据的时间
		// Unlike getNewData, this sends isAfter as false with dt set to the oldest shown item's
		// insert time, to page backwards.
		params.put("isAfter", "false");
		String url = UrlBuilder.build("/api/unReadTopics", params);
		L.i("加载更多获取数据:" + url);
		// With an empty list dt is empty, so no request is sent; load-more is re-enabled and the
		// indicators stopped.
		if(getLoadMoreGetDataDate().equals("")){//第一次加载更多没有新闻
			isLoadMore = true;
			onLoad();
		}else{
			FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class,
					new Response.Listener<SdkHttpResult>() {
						@Override
						public void onResponse(SdkHttpResult sdkHttpResult) {
							if (sdkHttpResult != null) {
								if (sdkHttpResult.getCode() == 200) {
									String result = sdkHttpResult.getResult();
									downLoadTemp = JSON.parseArray(result, AppNews.class);
									if (downLoadTemp != null && downLoadTemp.size() > 0) {
										// Older items are appended only in memory, not saved to
										// SQLite, so the next message-1 reload replaces cacheList
										// and drops them.
										cacheList.addAll(downLoadTemp);
									}
								}
							}
							handler.sendEmptyMessage(2); //修改数据源
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (error != null) {
								WinToast.toast(getActivity(), "请注意检查网络");
								handler.sendEmptyMessage(2);
							}
						}
					});
			requestQueue.add(fastJson);
		}
		
	}
	
}
