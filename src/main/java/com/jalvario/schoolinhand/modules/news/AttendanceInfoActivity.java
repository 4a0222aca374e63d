/*
 * Shows one day's entry and exit records for a child, using the date, person id, org id, type and
 * reason text passed in the launching intent. onCreate reads those extras. When type is "孩子",
 * initDate calls getStudentAttendance, which queues a Volley request to /api/getCheckInDayRecord.
 * A 200 response replaces studentList and posts message 1 to the handler, which either shows a
 * no-data toast or attaches an AttendanceStudentAdapter that reads the same list. Tapping a row
 * opens ImagePagerActivity with that record's image and operate time.
 */
package com.jalvario.schoolinhand.modules.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AttendanceClass;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.domain.StudentAttendance;
import com.jalvario.schoolinhand.modules.news.photoview.tool.ImagePagerActivity;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.JSONHelper;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AttendanceInfoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Created in onCreate and stopped in onDestroy, so requests still queued when the screen
	 * closes are not dispatched.
	 */
	public RequestQueue requestQueue;
	private TextView attendanceTime;
	private TextView attendance_back;
	private TextView textWhy;
	private ListView attendancelistView;
	private String type;
	private String selectTime;
	private String personId;
	private String orgId;
	private String why;
	private String studentName;
	private List<AttendanceClass> classList;
	/**
	 * Null until the first successful response. getStudentAttendance replaces it as a whole, and
	 * the adapter and onItemClick both read it by position, so a tapped row indexes the same
	 * record it displays.
	 */
	private List<StudentAttendance> studentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_attendanceinfo);

		selectTime = getIntent().getStringExtra("attendanceTime");
		personId = getIntent().getStringExtra("personId");
		orgId = getIntent().getStringExtra("orgId");
		type = getIntent().getStringExtra("type");
		why = getIntent().getStringExtra("why");
		studentName = getIntent().getStringExtra("studentName");

		attendanceTime = (TextView) findViewById(R.id.attendanceTime);
		attendance_back = (TextView) findViewById(R.id.attendance_back); 
		textWhy = (TextView) findViewById(R.id.why);
		
		attendance_back.setOnClickListener(this);
		attendanceTime.setText(selectTime);
		// Only the child type hides the reason line; any other type shows the why extra. type must
		// be non-null here because equals is called on it directly.
		if(type.equals("孩子"))
		{	
			textWhy.setVisibility(View.GONE);
		}else{
			textWhy.setText(why);
		}
		
		attendancelistView = (ListView) findViewById(R.id.attendance_ListView);
		attendancelistView.setOnItemClickListener(this);	
		// Runs last, so the list view and its click listener exist before any response can set an
		// adapter.
		initDate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}

	private void initDate() {
		// Only the child type loads anything. For other types no request is sent and the list
		// stays empty.
		if(type != null && !type.equals("") && type.equals("孩子")){
			getStudentAttendance();
		}
	}

	/**
	 * Runs on the main thread and acts only on what value 1, which is sent after studentList has
	 * been replaced. A null or empty list gives a toast and leaves any earlier adapter in place.
	 * Otherwise a new adapter is attached, and it reads studentList live.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what == 1)
				if(studentList == null || studentList.size() <= 0){
					WinToast.toast(AttendanceInfoActivity.this, "暂无相关考勤数据");					
				}else{
					AttendanceStudentAdapter studentAdapter = new AttendanceStudentAdapter();
					attendancelistView.setAdapter(studentAdapter);
				}
		}
	};
	
	
	public void getStudentAttendance(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgId", orgId);
		map.put("personId", personId);
		//将时间转成字符串 通过get方法获取对一天的考勤信息
		map.put("dt", selectTime+" 00:00:00");
		String strUrl = UrlBuilder.build("/api/getCheckInDayRecord", map);
		L.i("考勤："+strUrl);

		FastJsonRequest<SdkHttpResult> fastJson  = new FastJsonRequest<SdkHttpResult>(strUrl, SdkHttpResult.class, 
				new Response.Listener<SdkHttpResult>() {
			public void onResponse(SdkHttpResult sdkHttpResult) {
				// Any code other than 200 leaves studentList unchanged and shows a toast instead
				// of posting to the handler.
				if (sdkHttpResult.getCode() == 200) {

					studentList = JSONHelper.getStudentJson(sdkHttpResult.getResult());
					handler.sendEmptyMessage(1);	
				}else
				{
					WinToast.toast(AttendanceInfoActivity.this, "暂未提供相关考勤数据");
				}					
			};
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport or parse failures end here, and the list keeps whatever adapter it
				// already had.
				WinToast.toast(AttendanceInfoActivity.this, "获取考勤数据失败");
			}

		});
		requestQueue.add(fastJson);
	}
	
	/**
	 * 学生
	 *
	 */
	class AttendanceStudentAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(AttendanceInfoActivity.this);
		private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * A failed load shows the launcher icon. Memory and disk caching let rows that scroll back
		 * into view reuse a portrait without downloading it again.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_launcher) 
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		/**
		 * Reuses convertView through the ViewHolder kept in its tag, so findViewById runs only
		 * when a row is first inflated. Every row shows the studentName extra rather than a name
		 * from the record, next to a portrait loaded from the record's image URL.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.attendanceinfo_item, null);

				viewHolder.studentPortrait = (ImageView) convertView.findViewById(R.id.studentPortrait);
				viewHolder.studentName = (TextView) convertView.findViewById(R.id.studentName);	
				viewHolder.state = (TextView) convertView.findViewById(R.id.student_state);
				convertView.setTag(viewHolder);
			}else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			StudentAttendance studnet = studentList.get(position);
			ImageLoader.getInstance().displayImage(studnet.getImage(), viewHolder.studentPortrait, options, animateFirstListener);
			viewHolder.studentName.setText(studentName);

			String time = studnet.getOperateTime();
			// inOutType "0" marks entry and colours the name yellow; any other value is treated as
			// exit in green. A blank operate time clears the state text and gives the name the
			// state's plain colour, so a reused row keeps nothing of the previous record.
			if(time!=null && time.trim().length()>0){
				if(studnet.getInOutType().equals("0")){
					viewHolder.studentName.setTextColor(Color.parseColor("#ecf408"));
					viewHolder.state.setText("入园时间："+time.trim());
				}else
				{
					viewHolder.studentName.setTextColor(Color.parseColor("#0efa0e"));
					viewHolder.state.setText("出园时间："+time.trim());
				}
			}else{
				viewHolder.state.setText("");
				viewHolder.studentName.setTextColor(viewHolder.state.getTextColors());
			}

			return convertView;
		}
		public long getItemId(int position) {
			return position;
		}
		public Object getItem(int position) {
			return studentList.get(position);
		}
		public int getCount() {
			// The adapter is attached only after the handler has checked that studentList is
			// non-null and non-empty, so the size call here has a list to read.
			return studentList.size();
		}

		class ViewHolder
		{
			ImageView studentPortrait;
			TextView studentName;
			TextView state;
		}
		
		
		 /**
		  * Fades a portrait in over 500 ms only the first time its URI finishes loading. Later
		  * loads of the same URI, such as a cached image on a recycled row, appear without
		  * animation. Each adapter has its own list, so a newly attached adapter fades every image
		  * again.
		  */
		 private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}

	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attendance_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//条目点击事件处理
		if(type.equals("孩子")){
			StudentAttendance studentAttendance= studentList.get(position);
			Intent intent = new Intent(this, ImagePagerActivity.class);
			ArrayList<String> imagePathArray = new ArrayList<String>();
			imagePathArray.add(studentAttendance.getImage());
			intent.putExtra("image_urls", imagePathArray);
			intent.putExtra("image_index",0);
			intent.putExtra("imageDesc","");
			intent.putExtra("type", "attendance");
			intent.putExtra("time",studentAttendance.getOperateTime());
			intent.putExtra("topicid","");
			startActivity(intent);
			
		}
	}

}
