/*
 * Shows a month calendar of attendance marks under a horizontal row of tabs, one tab per check-in
 * group, where each group is either a child or a class. onCreateView creates the Volley queue and
 * calls calendarInit, which requests the groups through getAttendance and fills the pager with
 * blank CalendarCards. A successful response stores the groups and posts message 1 to the handler,
 * which builds the tabs in initTabColumn. Selecting a tab copies that group's day strings into
 * attendString and posts message 2. Message 2 either rebuilds the calendar pages or, after
 * updateChooseType, broadcasts the array instead. Tapping a day opens a child or class detail
 * screen, chosen by the selected type.
 */
package com.jalvario.schoolinhand.modules.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.astuetz.ColumnHorizontalScrollView;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.CheckInGroup;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.caleandar.CaleandarViewPager;
import com.jalvario.schoolinhand.modules.news.caleandar.CalendarCard;
import com.jalvario.schoolinhand.modules.news.caleandar.CalendarViewAdapter;
import com.jalvario.schoolinhand.modules.news.caleandar.CustomDate;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.NetworkInfoManager;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for its month buttons and as the callback target of every
 * CalendarCard it creates, so calendar cells report taps, month changes and reload requests back
 * here.
 */
public class AttendanceFragment extends Fragment implements View.OnClickListener, CalendarCard.OnCellClickListener {

    private CaleandarViewPager mViewPager;
    private CalendarViewAdapter<CalendarCard> adapter;
    /**
     * Page the pager starts on (setViewPager also uses 498) and the last page seen;
     * measureDirection compares each newly selected page with it to tell a forward swipe from a
     * backward one.
     */
    private int mCurrentIndex = 498;
    private CalendarCard[] mShowViews;
    private SildeDirection mDirection = SildeDirection.NO_SILDE;
    private ImageButton preImgBtn, nextImgBtn;
    private ImageButton closeImgBtn;

    /**
     * Set by updateChooseType; once true, message 2 sends the day strings out as a broadcast
     * instead of rebuilding the pages, and nothing here sets it back to false.
     */
    private boolean isFlag = false;
    private View view;
    private TextView monthText;

    /**
     * Action of the broadcast that message 2 sends, with the day strings under the extra "array".
     */
    private static final String BROADCAST_ACTION = "update";

    private int mScreenWidth = 0;  // 屏幕宽度
    private int mItemWidth = 0;   // 条目宽度
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    /**
     * Static, so the tab row is shared by all instances of this fragment; the tab click listeners
     * walk its children to move the selection.
     */
    static LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    public ImageView shade_left;
    public ImageView shade_right;

    private int columnSelectIndex = 0;   // 选中的n栏目位置
    /**
     * Index of the selected tab, written both on auto-select and on tap.
     */
    private static int recordSelect = 0;
    /**
     * Static request date that getAttendance sends as dt; onCreateView resets it to a new
     * CustomDate and updateChooseType replaces it with the card's date.
     */
    private static CustomDate mShowDate;
    private String sectionName;
    private String sectionId;
    private String personId;
    private String orgId;
    private String type;
    private String className;
    private String studentName;

    /**
     * Groups from the last successful response, or an empty list after a non-200 code; it stays
     * null until then, and onResume uses that to skip the rebuild.
     */
    ArrayList<CheckInGroup> attendance;
    String[] attendanceArray;

    /**
     * Static, so the last chosen type ("孩子" child or "班级" class) is shared across instances and
     * outlives this fragment.
     */
    public static String selectedType;

    public AttendanceFragment() {
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public void clickDate(CustomDate date, String why) {
        // Month and day are not zero-padded, so day 7 of month 3 ends in "-3-7".
        String attendanceTime = date.year + "-" + date.month + "-" + date.day;
        Intent intent;

        // className is set only when a class tab is tapped and is cleared when a child is
        // selected, so an auto-selected class tab keeps whatever className held before.
        if (className != null && className.contains("儿童-")) {
            WinToast.toast(getActivity(), "请到各班级查看明细");
        } else if (type == null) {
            WinToast.toast(getActivity(), "暂未提供相关考勤数据");
        } else {
            // Type "孩子" (child) opens the per-child screen; any other non-null type, which
            // initTabColumn only sets to "班级" (class), opens the class screen.
            if (type.equals("孩子")) {
                intent = new Intent(getActivity(), AttendanceInfoActivity.class);
            } else {
                intent = new Intent(getActivity(), AttendanceClassInfoActivity.class);
            }

            intent.putExtra("attendanceTime", attendanceTime);
            intent.putExtra("personId", personId);
            intent.putExtra("orgId", orgId);
            intent.putExtra("type", type);
            intent.putExtra("studentName", studentName);
            intent.putExtra("why", why);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void changeDate(CustomDate date) {
        String mon = null;
        // Zero-pads single-digit months, e.g. month 3 gives "year.03" and month 11 gives
        // "year.11".
        if (date.month <= 9) {
            mon = date.getYear() + ".0" + date.month;
        } else {
            mon = date.getYear() + "." + date.month;
        }
        monthText.setText(mon);
        // Recorded for the next-month check in onClick; both stay 0 until the first changeDate.
        currentMonth = date.month;
        currentYear = date.year;
    }

    private List<String> attendString;

    @Override
    public void selectedDate(CustomDate date) {
    }

    @Override
    public void updateChooseType(CustomDate mShowDate, boolean flag) {
        // Only a true flag reloads: it switches to broadcast mode, takes the card's date as the
        // request date and resets both selection counters so initTabColumn auto-selects the first
        // tab of the new response.
        if (flag) {
            isFlag = flag;
            this.mShowDate = mShowDate;
            initSelect = 0;
            columnSelectIndex = 0;
            getAttendance();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays message 2 with the current attendString so the calendar is rebuilt or
        // rebroadcast on return; skipped until some response has set attendance.
        if (attendance != null) {
            handler.sendEmptyMessage(2);
        }
    }

    private int currentMonth;
    private int currentYear;

    @Override
    public void onClick(View v) {
        // btnClose also sends its clicks here but matches no case, so it falls to default.
        switch (v.getId()) {
            case R.id.btnPreMonth:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btnNextMonth:
                // Moves on only if the next month is not past the current month, or if the shown
                // year is before this year. E.g. with month 6 now, showing month 5 gives 6<=6 and
                // moves; showing month 6 of this year gives 7>6 in the same year, so it toasts.
                if ((currentMonth + 1 <= new CustomDate().getMonth())
                    || ((currentMonth + 1 > new CustomDate().getMonth()) && (currentYear + 1 <= new CustomDate().getYear()))) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                } else {
                    WinToast.toast(getActivity(), "暂未提供下月考勤数据");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.attendance_layout, null);
        // One queue per view, built before calendarInit can issue the first request; onDestroyView
        // stops it.
        requestQueue = Volley.newRequestQueue(getActivity());
        mShowDate = new CustomDate();
        calendarInit(view);
        return view;
    }

    public void calendarInit(View inflatedView) {
        //得到屏幕宽度
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels; mItemWidth is a sixth of it, e.g. 720 gives 120, and mScreenWidth is
        // later passed to the scroll view's setParam.
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mItemWidth = mScreenWidth / 6;
        mViewPager = (CaleandarViewPager) inflatedView.findViewById(R.id.vp_calendar);
        preImgBtn = (ImageButton) inflatedView.findViewById(R.id.btnPreMonth);
        nextImgBtn = (ImageButton) inflatedView.findViewById(R.id.btnNextMonth);
        monthText = (TextView) inflatedView.findViewById(R.id.tvCurrentMonth);
        closeImgBtn = (ImageButton) inflatedView.findViewById(R.id.btnClose);
        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);
        closeImgBtn.setOnClickListener(this);

        ll_more_columns = (LinearLayout) inflatedView.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) inflatedView.findViewById(R.id.rl_column);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) inflatedView.findViewById(R.id.mColumnHorizontalScrollView);
        shade_left = (ImageView) inflatedView.findViewById(R.id.shade_left);
        shade_right = (ImageView) inflatedView.findViewById(R.id.shade_right);
        mRadioGroup_content = (LinearLayout) inflatedView.findViewById(R.id.mRadioGroup_content);
        // Without a network no request is made, so attendance stays null and only the blank pages
        // from sendPager appear.
        if (NetworkInfoManager.isNetworkAvailable(getActivity())) {
            getAttendance();
        }

        // getAttendance only queues the request and Volley delivers the response on the main
        // thread later, so this blank adapter is in place before messages 1 and 2 use it.
        sendPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CalendarCard.mShowDate = null;
    }

    @Override
    public void onDestroyView() {
        L.i("onDestroyView() ");
        super.onDestroyView();
        // Resetting both counters lets the next initTabColumn auto-select the first tab.
        columnSelectIndex = 0;
        initSelect = 0;
        requestQueue.stop();
    }

    private void setViewPager() {
        mViewPager.setAdapter(adapter);
        // Starting far from 0 leaves room to swipe back many pages; it must equal mCurrentIndex's
        // initial 498 so the first swipe direction is measured from the right page.
        mViewPager.setCurrentItem(498);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Direction must be measured first, because updateCalendarView reads mDirection
                // and then resets it.
                measureDirection(position);
                updateCalendarView(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }

    /**
     * 计算方向
     *
     * @param position
     */
    private void measureDirection(int position) {

        // An equal position leaves mDirection unchanged, which is normally NO_SILDE after the last
        // update.
        if (position > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (position < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = position;
    }

    /**
     * 更新日历视图
     *
     * @param position
     */
    private void updateCalendarView(int position) {
        // Cards are reused: the page position modulo the card count picks one, e.g. page 499 with
        // 4 cards gives card 3, and that card is told to slide right or left.
        mShowViews = adapter.getAllItems();

        if (mDirection == SildeDirection.RIGHT) {
            mShowViews[position % mShowViews.length].rightSlide();
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[position % mShowViews.length].leftSlide();
        }
        // Reset so that a later selection with no measured move does not slide a card again.
        mDirection = SildeDirection.NO_SILDE;
    }

    /**
     * 填充适配器
     */
    public void sendPager() {   //填充适配器，并加到ViewPage中
        // 31 empty day strings, as many as the longest month has days, give blank cards until data
        // arrives; the same array is passed to both cards.
        attendanceArray = new String[31];
        for (int i = 0; i < 31; i++) {
            attendanceArray[i] = "";
        }
        // Two cards at first; message 2 later replaces them with four through adapter.setViews.
        CalendarCard[] views = new CalendarCard[2];
        for (int i = 0; i < 2; i++) {
            views[i] = new CalendarCard(getActivity(), this, attendanceArray, type);
        }

        adapter = new CalendarViewAdapter<>(views);
        setViewPager();
    }

    private int initSelect = 0;

    /**
     * 当栏目项发生变化时候调用
     */

    private void initTabColumn() {
        // Clears old tabs so a repeated response does not append a second row.
        if (mRadioGroup_content != null) {
            mRadioGroup_content.removeAllViews();
        }

        if ((attendance != null) && (attendance.size() > 0)) {
            int count = attendance.size();

            mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
            for (int i = 0; i < count; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 5;
                params.rightMargin = 5;
                TextView columnTextView = new TextView(getActivity());
                columnTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);
                columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
                columnTextView.setGravity(Gravity.CENTER);
                columnTextView.setPadding(5, 5, 5, 5);
                columnTextView.setId(i);
                // Type 1 groups are tagged with personId and type 2 with orgId; the tag is what
                // later matches a tab back to its group.
                if (attendance.get(i).getType() == 1) {
                    columnTextView.setText(attendance.get(i).getName());
                    columnTextView.setTag(attendance.get(i).getPersonId());
                } else if (attendance.get(i).getType() == 2) {
                    columnTextView.setText(attendance.get(i).getName());
                    columnTextView.setTag(attendance.get(i).getOrgId());
                }

                columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
                // columnSelectIndex grows with i in this loop, so when it starts at 0 the test
                // holds for every i and initSelect limits auto-select to the first tab; when it
                // starts higher, as after an earlier run without a reset, no tab is auto-selected.
                if (columnSelectIndex == i && initSelect == 0) {
                    recordSelect = i;
                    columnTextView.setSelected(true);
                    initSelect = 1;
                    L.i(columnTextView.getText().toString());
                    // Finds the first group whose personId or orgId equals the tag, checking
                    // personId first, loads its day strings and type, posts message 2 and stops.
                    for (int j = 0; j < attendance.size(); j++) {
                        if (columnTextView.getTag().equals(attendance.get(j).getPersonId())) {
                            attendString = attendance.get(j).getDayInfos();
                            type = "孩子";
                            selectedType = "孩子";
                            className = null;
                            personId = attendance.get(j).getPersonId();
                            orgId = attendance.get(j).getOrgId();
                            studentName = attendance.get(j).getName();
                            handler.sendEmptyMessage(2);
                            break;
                        } else if (columnTextView.getTag().equals(attendance.get(j).getOrgId())) {
                            type = "班级";
                            selectedType = "班级";
                            orgId = attendance.get(j).getOrgId();
                            attendString = attendance.get(j).getDayInfos();
                            handler.sendEmptyMessage(2);
                            break;
                        }
                    }
                }
                columnTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselects every other tab, selects the tapped one, then loads its group.
                        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                            TextView columnView = (TextView) mRadioGroup_content.getChildAt(i);
                            if (columnView != v)
                                columnView.setSelected(false);
                            else {
                                recordSelect = i;
                                columnView.setSelected(true);
                                // This loop does not break on a match, so every group whose id
                                // equals the tag rewrites the fields and posts its own message 2,
                                // and the last match wins; class tabs must also match the group
                                // name.
                                for (int j = 0; j < attendance.size(); j++) {
                                    if (columnView != null) {
                                        if (columnView.getTag().equals(attendance.get(j).getPersonId())) {
                                            attendString = attendance.get(j).getDayInfos();
                                            // Sets both the instance type and the static selectedType.
                                            selectedType = type = "孩子";
                                            className = null;
                                            personId = attendance.get(j).getPersonId();
                                            orgId = attendance.get(j).getOrgId();
                                            studentName = attendance.get(j).getName();
                                            handler.sendEmptyMessage(2);
                                        } else if (columnView.getTag().equals(attendance.get(j).getOrgId())) {
                                            if (columnView.getText().toString().equals(attendance.get(j).getName())) {
                                                className = columnView.getText().toString();
                                                selectedType = type = "班级";
                                                orgId = attendance.get(j).getOrgId();
                                                attendString = attendance.get(j).getDayInfos();
                                                handler.sendEmptyMessage(2);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                });
                mRadioGroup_content.addView(columnTextView, params);
                // Incremented once per tab, so after a full pass from 0 it equals the tab count.
                columnSelectIndex++;
            }
        } else {
            // An empty list leaves no tabs and clears attendString, so message 2 shows 31 blank
            // days.
            attendString = null;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment;
     * message 1 builds the tabs and message 2 rebuilds the pages from attendString.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                initTabColumn();
            }
            if (msg.what == 2) {
                // Copies the day strings and turns null entries into empty strings, e.g. ["a",
                // null] gives ["a", ""].
                if (attendString != null && attendString.size() > 0) {
                    attendanceArray = new String[attendString.size()];
                    for (int i = 0; i < attendString.size(); i++) {
                        if (attendString.get(i) == null) {
                            attendanceArray[i] = "";
                        } else {
                            attendanceArray[i] = attendString.get(i);
                        }
                    }
                } else {
                    attendanceArray = new String[31];
                    for (int i = 0; i < 31; i++) {
                        attendanceArray[i] = "";
                    }
                }
                // In broadcast mode the existing cards are left alone and the array goes out as an
                // "update" broadcast.
                if (isFlag) {
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_ACTION);
                    intent.putExtra("array", attendanceArray);
                    getActivity().sendBroadcast(intent);
                } else {
                    // Fresh cards carry the new array and type; setting the adapter again and
                    // restoring mCurrentIndex keeps the pager on the page it was showing.
                    CalendarCard[] views = new CalendarCard[4];
                    for (int i = 0; i < 4; i++) {
                        views[i] = new CalendarCard(getActivity(), AttendanceFragment.this, attendanceArray, type);
                    }
                    adapter.setViews(views);
                    mViewPager.setAdapter(adapter);
                    mViewPager.setCurrentItem(mCurrentIndex);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public RequestQueue requestQueue;

    public void getAttendance() {
        Map<String, String> map = new HashMap<String, String>();
        // Needs AppContext to hold a user; dt is unpadded and at midnight, e.g. month 3 day 7
        // gives "year-3-7 00:00:00".
        map.put("userId", AppContext.getAppUser().getUuid());
        map.put("unit", "2");
        map.put("dt", mShowDate.getYear() + "-" + mShowDate.getMonth() + "-" + mShowDate.getDay() + " 00:00:00");

        String strUrl = UrlBuilder.build("/api/getCheckInGroups", map);
        L.i("主:" + strUrl);
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(strUrl, SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult sdkHttpResult) {
                        // A response can arrive after the fragment has left its activity;
                        // returning early avoids using a null activity.
                        if (getActivity() == null) return;
                        if (sdkHttpResult.getCode() == 200) {
                            // Tab building is deferred to the handler through message 1.
                            attendance = (ArrayList<CheckInGroup>) JSON.parseArray(sdkHttpResult.getResult(), CheckInGroup.class);
                            handler.sendEmptyMessage(1);
                        } else {
                            WinToast.toast(getActivity(), "获取考勤数据失败");
                            attendance = new ArrayList<CheckInGroup>();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network errors only show a toast; attendance keeps its previous value.
                        if (getActivity() == null) return;
                        WinToast.toast(getActivity(), "获取考勤数据失败");
                    }
                });
        // Needs onCreateView to have created requestQueue and mShowDate, including when this is
        // reached through updateChooseType.
        requestQueue.add(fastJson);
    }
}
