/*
 * Lays out the grid in code and keeps it in step with the static mShowDate: the constructor,
 * slide() and the broadcast receiver all end in fill(), which relabels the 42 cells and reports
 * the month through changeDate. Taps on day cells reach the listener as selectedDate and then
 * clickDate. The receiver is registered only between attach and detach, so a card that is off the
 * window misses updates.
 */
package com.jalvario.schoolinhand.modules.news.caleandar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 一个月的考勤日历：星期一行，下面 6 行 7 列日期格，每格按当天的考勤信息着色。
 * 所有卡片共用静态的 mShowDate(显示的月份)；收到 "update" 广播时换上 extra "array" 里的考勤信息。
 */
public class CalendarCard extends LinearLayout {

    public interface OnCellClickListener {
        /** 点了某天，why 为当天的考勤信息 */
        void clickDate(CustomDate date, String why);

        /** 显示的月份 */
        void changeDate(CustomDate date);

        void selectedDate(CustomDate date);

        /** 翻到了新的月份，flag 为 true 时要重新取这个月的考勤 */
        void updateChooseType(CustomDate date, boolean flag);
    }

    /**
     * Static, so every card and every slide share one month; a new card keeps whatever month an
     * earlier card left here, and only the first card starts on today's month.
     */
    public static CustomDate mShowDate;
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final OnCellClickListener listener;
    private String[] dayInfos;
    /**
     * Holds only the 42 day cells (6 weeks × 7 days); the weekday header row is not stored, so
     * fill can index cells directly.
     */
    private final TextView[] cells = new TextView[42];

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dayInfos = intent.getStringArrayExtra("array");
            fill();
        }
    };

    private final OnClickListener cellClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blank cells outside the month carry a null tag, so taps on them do nothing; in-month
            // cells carry their day number.
            if (v.getTag() != null) {
                CustomDate date = new CustomDate(mShowDate.year, mShowDate.month, (Integer) v.getTag());
                listener.selectedDate(date);
                listener.clickDate(date, infoOf(date.day));
            }
        }
    };

    /** dayInfos 每天一条(第 i 条为 i+1 号)；type 孩子或班级，信息已由服务器按类型给出 */
    public CalendarCard(Context context, OnCellClickListener listener, String[] dayInfos, String type) {
        super(context);
        this.listener = listener;
        this.dayInfos = dayInfos;
        setOrientation(VERTICAL);
        for (int r = 0; r < 7; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                // Row 0 is the weekday header and gets no click listener; row r≥1, column c maps
                // to cell (r-1)*7+c, so row 2, column 3 is cell 10.
                if (r == 0) {
                    cell.setText(WEEK[c]);
                } else {
                    cell.setOnClickListener(cellClick);
                    cells[(r - 1) * 7 + c] = cell;
                }
                row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (mShowDate == null) {
            mShowDate = new CustomDate();
        }
        fill();
    }

    /** 下一个月 */
    public void rightSlide() {
        slide(1);
    }

    /** 上一个月 */
    public void leftSlide() {
        slide(-1);
    }

    private void slide(int months) {
        // Counts months from year zero so that the year carries over. Going back from January of
        // year Y gives Y*12+1-1-1 = Y*12-1, which is year Y-1, month 12.
        int month = mShowDate.year * 12 + mShowDate.month - 1 + months;
        mShowDate = new CustomDate(month / 12, month % 12 + 1, 1);
        dayInfos = new String[0];   // 新月份的考勤还没取到
        fill();
        // A flag of true asks the listener to fetch this month's attendance; fill has already
        // reported the new month through changeDate.
        listener.updateChooseType(mShowDate, true);
    }

    private void fill() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mShowDate.year, mShowDate.month - 1, 1);
        // Offset of the 1st within the first row, from 0 for a Sunday to 6 for a Saturday. With a
        // Wednesday start, first is 3, cells 0–2 stay blank and cell 3 shows day 1.
        int first = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            int day = i - first + 1;
            boolean inMonth = day >= 1 && day <= days;
            cells[i].setText(inMonth ? String.valueOf(day) : "");
            cells[i].setTag(inMonth ? day : null);
            cells[i].setBackgroundColor(inMonth ? colorOf(infoOf(day)) : Color.TRANSPARENT);
        }
        listener.changeDate(mShowDate);
    }

    private String infoOf(int day) {
        // Returns an empty string when there are no infos or the day is past the end of the array,
        // and colorOf leaves that uncolored.
        return dayInfos != null && day <= dayInfos.length ? dayInfos[day - 1] : "";
    }

    /** 无考勤不着色；正常、全勤绿色；缺勤红色；其余(未入园、未离园)黄色 */
    private static int colorOf(String info) {
        if (info == null || info.length() == 0) {
            return Color.TRANSPARENT;
        } else if (info.equals("正常") || info.equals("全勤")) {
            return Color.parseColor("#8BC34A");
        } else if (info.startsWith("缺勤")) {
            return Color.parseColor("#EF5350");
        }
        return Color.parseColor("#FFCA28");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(updateReceiver, new IntentFilter("update"));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(updateReceiver);
        super.onDetachedFromWindow();
    }
}
