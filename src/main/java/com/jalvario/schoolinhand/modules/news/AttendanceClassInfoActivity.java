/*
 * Lists one day's attendance for every member of a class and lets the user open one member's
 * detail. onCreate reads the date, organisation, type and reason from the intent and starts an
 * asynchronous GET of "/api/getCheckInDayGroup". On success the response is parsed into classList
 * and message 2 goes to the handler. The handler either shows a toast for no data or sets an inner
 * adapter that reads classList directly. Tapping a row passes that row's id and name, with type
 * "孩子", to AttendanceInfoActivity.
 */
package com.jalvario.schoolinhand.modules.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.domain.AttendanceClass;
import com.jalvario.schoolinhand.domain.StudentAttendance;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.JSONHelper;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceClassInfoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView attendanceTime;
    private TextView attendance_back;
    private TextView textWhy;
    private ListView attendancelistView;
    private List<StudentAttendance> studentList;
    private String selectTime;
    private String personId;
    private String type;
    private String why;
    private String studentName;
    private String orgId;
    private List<AttendanceClass> classList;
    public RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_attendanceinfo);
        // selectTime is a date string; getClassAttendance appends " 00:00:00" to it for the
        // request.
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
        // The intent must carry a "type" extra, since equals is called on it. Type "孩子" hides the
        // reason view; any other type shows the "why" extra.
        if(type.equals("孩子")) {
            textWhy.setVisibility(View.GONE);
        }else {
            textWhy.setText(why);
        }
        attendancelistView = (ListView) findViewById(R.id.attendance_ListView);
        attendancelistView.setOnItemClickListener(this);
        initDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void initDate() {
        getClassAttendance();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_back:
                this.finish();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes classList directly, because the adapter's rows come from
        // classList in the same order.
        AttendanceClass attendanceClass = classList.get(position);
        Intent intent = new Intent(this, AttendanceInfoActivity.class);
        intent.putExtra("attendanceTime", selectTime);
        intent.putExtra("personId", attendanceClass.getId());
        intent.putExtra("orgId", orgId);
        // The detail screen is always opened with type "孩子", so there the reason view is hidden;
        // the member's id is sent as "personId".
        intent.putExtra("type", "孩子");
        intent.putExtra("studentName", attendanceClass.getName());
        intent.putExtra("why", why);
        startActivity(intent);

    }


    public void getClassAttendance() {
        Map<String,String> map = new HashMap<String, String>();
        map.put("orgId",orgId);
        // For example, a selectTime of "2015-03-02" is sent as "2015-03-02 00:00:00".
        map.put("dt", selectTime + " 00:00:00");
        String strUrl = UrlBuilder.build("/api/getCheckInDayGroup", map);
        L.i("班级考勤："+strUrl);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, strUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null or empty parse result is left for the handler, which then shows the
                // no-data toast.
                classList = JSONHelper.getClassJson(responseInfo.result);
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only a toast is shown; no message is sent, and the list keeps no
                // adapter.
                WinToast.toast(AttendanceClassInfoActivity.this, "获取考勤数据失败");
            }
        });
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                if (classList == null || classList.size() <= 0) {
                    WinToast.toast(AttendanceClassInfoActivity.this, "暂无相关考勤数据");
                } else {
                    // Creates a new adapter on each message; it reads the classList field live
                    // rather than a copy of it.
                    AttendanceClassAdapter classAdapter = new AttendanceClassAdapter(AttendanceClassInfoActivity.this);
                    attendancelistView.setAdapter(classAdapter);
                }
            }
        }
    };

    class AttendanceClassAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AttendanceClassAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and the recycled convertView is not reused;
            // the holder is tagged but never filled.
            ViewHolder holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.attendanceinfo_item_class, null);
            TextView studentId = (TextView) convertView.findViewById(R.id.studentId);
            TextView studentName = (TextView) convertView.findViewById(R.id.studentName);
            TextView student_ruTime = (TextView) convertView.findViewById(R.id.student_ruTime);
            TextView student_chuTime = (TextView) convertView.findViewById(R.id.student_chuTime);

            View viewBack = convertView.findViewById(R.id.viewBack);
            convertView.setTag(holder);

            AttendanceClass attendanceClass = classList.get(position);
            viewBack.setVisibility(View.INVISIBLE);
            // Row numbers start at 1, and single digits get a leading space to align them, so 7
            // becomes " 7" while 12 stays "12".
            int id = position + 1;
            String ids = "" + id;
            if (ids.length() <= 1) {
                ids = " " + ids;
            }
            studentId.setText(ids);
            String name = attendanceClass.getName();
            String spacedName = "";
            // Two-character names are padded so they line up with three-character ones
            if(name.length() == 2) {
                // For a two-character name "AB", four spaces go between the characters: "A    B".
                for(int i=0;i<name.length();i++) {
                    if(i != name.length() - 1){
                        spacedName = spacedName + name.charAt(i) + "    ";
                    }else{
                        spacedName = spacedName + name.charAt(i);
                    }
                }
                studentName.setText(spacedName);
            }else{
                studentName.setText(name);
            }

            // Missing times arrive as the text "null". The four branches cover: neither time,
            // check-in only (yellow), check-out only (default colour), and both (green).
            if (attendanceClass.getRu_time().equals("null") && attendanceClass.getChu_time().equals("null")) {
                //未签到学生
                student_ruTime.setText("入:未签到");
                student_chuTime.setText("出:未签到");
            } else if (!attendanceClass.getRu_time().equals("null") && attendanceClass.getChu_time().equals("null")) {
                // substring(11) drops the date part, so "2015-03-02 07:45:12" shows as "07:45:12".
                student_ruTime.setText("入:" + attendanceClass.getRu_time().substring(11,attendanceClass.getRu_time().length()));
                student_chuTime.setText("出:未签到");
                student_ruTime.setTextColor(Color.parseColor("#F1C40F"));
                student_chuTime.setTextColor(Color.parseColor("#F1C40F"));
            } else if (attendanceClass.getRu_time().equals("null") && !attendanceClass.getChu_time().equals("null")) {
                student_chuTime.setText("出:" + attendanceClass.getChu_time().substring(11,attendanceClass.getChu_time().length()));
                student_ruTime.setText("入:未签到");
            } else {
                //签到完成
                student_ruTime.setText("入:" + attendanceClass.getRu_time().substring(11,attendanceClass.getRu_time().length()));
                student_chuTime.setText("出:" + attendanceClass.getChu_time().substring(11,attendanceClass.getChu_time().length()));
                student_ruTime.setTextColor(Color.parseColor("#00ff00"));
                student_chuTime.setTextColor(Color.parseColor("#00ff00"));
            }
            return convertView;
        }

        /**
         * Has fields for the row's text views, but getView never assigns them.
         */
        class ViewHolder {
            TextView studentId;
            TextView studentName;
            TextView student_ruTime;
            TextView student_chuTime;
            View v;
        }
    }


}
