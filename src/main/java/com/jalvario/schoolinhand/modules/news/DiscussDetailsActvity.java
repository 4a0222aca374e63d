/*
 * Shows a reply's author name and portrait, taken from the AppReply passed as the "reply" extra,
 * and then requests /api/getReplies. onCreate runs initVariable, initView, initListener and
 * getAppReplys in that order. initView reads appReply and options, so initVariable must run first.
 * The request queue is created in initVariable and stopped in onDestroy, and tapping the back text
 * finishes the activity.
 */
package com.jalvario.schoolinhand.modules.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AppReply;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.widget.DiscussListView;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.UrlBuilder;

import io.rong.imkit.widget.AsyncImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息评论详情页面
 */
public class DiscussDetailsActvity extends Activity implements View.OnClickListener{

	public RequestQueue requestQueue;
	private AsyncImageView discussPortrait_details;
	private DiscussListView discuss_Details_ListView;
	private TextView discuss_Name_details;
	private TextView discuss_back_details;
	private ScrollView scrollView;
	private AppReply appReply;

	/**
	 * Built once in initVariable and used for the author portrait: the launcher icon on failure,
	 * with memory and disk caching.
	 */
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_details_layout);

		initVariable();
		initView();
		initListener();
		getAppReplys();
	}

	private void initVariable() {
		requestQueue = Volley.newRequestQueue(this);
		// The extra is cast directly, so the launching intent must put an AppReply under "reply".
		appReply = (AppReply) this.getIntent().getExtras().get("reply");
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_launcher) 
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

	}


	private void initView() {

		scrollView = (ScrollView) findViewById(R.id.scrollView_deatils);
		// Requests a scroll to the top so the page opens at the author header.
		scrollView.smoothScrollTo(0,0);
		discuss_Details_ListView = (DiscussListView) findViewById(R.id.discuss_details_listView);

		discuss_Name_details = (TextView) findViewById(R.id.discuss_Name_details);
		discuss_Name_details.setText(appReply.getUserName());
		discussPortrait_details = (AsyncImageView) findViewById(R.id.discussPortrait_details);

		// The portrait URL comes from the passed reply rather than from the request below, so it
		// shows even if that request fails.
		ImageLoader.getInstance().displayImage(appReply.getPortrait(), discussPortrait_details, options);
		discuss_back_details = (TextView) findViewById(R.id.discuss_back_details);
	}


	private void initListener() {
		discuss_back_details.setOnClickListener(this);
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discuss_back_details:
			finish();
			break;
		}

	}

	public void getAppReplys() {
		Map<String, String> params = new HashMap<String, String>();
		// The params map is empty, so this screen adds no query values of its own to the URL.
		String url = UrlBuilder.build("/api/getReplies", params);
		L.i("获取评论 回复:"+url);

		FastJsonRequest<SdkHttpResult> fastJson  = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, 
				new Response.Listener<SdkHttpResult>() {
			public void onResponse(SdkHttpResult sdkHttpResult) {

				// A null result or any code other than 200 is ignored with no message. Only
				// failures that reach the error listener show the network warning.
				if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
					sdkHttpResult.getResult();
				}
			};
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(error!=null){
					WinToast.toast(DiscussDetailsActvity.this, "请注意检查网络" );
				}
			}

		});
		requestQueue.add(fastJson);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in initVariable, so requests not yet dispatched are dropped once
		// the activity is destroyed.
		requestQueue.stop();
	}

}
