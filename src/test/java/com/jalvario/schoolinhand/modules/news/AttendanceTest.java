/*
 * Drives the attendance calendar fragment and its two day-detail screens under Robolectric against
 * a stub server that is started before and stopped after each test. setUp moves every check-in
 * into the current month, because the calendar opens on that month. openCalendar logs a user in,
 * attaches the fragment to a bare FragmentActivity and waits until day 2 gets a background colour,
 * which shows the month's check-ins were applied. The day, color and clickDay helpers read cells
 * of the card the ViewPager is showing and capture the activity a tap starts. Each test then
 * checks colours, intent extras, month paging, column switching or list rows.
 */
package com.jalvario.schoolinhand.modules.news;

import static com.jalvario.schoolinhand.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.modules.news.caleandar.CalendarCard;
import com.jalvario.schoolinhand.modules.news.caleandar.CalendarViewAdapter;
import com.jalvario.schoolinhand.modules.news.caleandar.CustomDate;
import com.jalvario.schoolinhand.modules.news.photoview.tool.ImagePagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

/** The attendance calendar, a child's day and a class's day, against the stub server's check-ins. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Background colours expected on day cells. In the first test, days 2, 3 and 4 of the fixture
     * show green, yellow and red, and day 4 opens with the reason "缺勤".
     */
    private static final int GREEN = Color.parseColor("#8BC34A");
    private static final int YELLOW = Color.parseColor("#FFCA28");
    private static final int RED = Color.parseColor("#EF5350");

    private StubServer server;
    /**
     * Set only by openCalendar, so the calendar helpers below need that call first.
     */
    private FragmentActivity activity;
    /** This month, as the calendar opens on it and the fragment writes dates: "2026-12". */
    private final CustomDate today = new CustomDate();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // the data file's check-ins (days 2 to 4 of one month) moved into this month
        for (JSONObject record : server.rows("checkIns")) {
            // The first 7 characters of "yyyy-MM-dd HH:mm:ss" are replaced by the padded current
            // year and month, also 7 characters. For example, "…-02 07:45:12" keeps its day and
            // time in this month. The rows are changed in place, so the server answers with the
            // moved dates.
            record.put("operateTime", String.format("%04d-%02d", today.year, today.month) + record.getString("operateTime").substring(7));
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // Without this reset, a test that paged back would leave the next test's calendar open on
        // that earlier month.
        CalendarCard.mShowDate = null;   // the month shown is static, as the fragment's onDestroy leaves it
    }

    private void openCalendar(String user) throws Exception {
        TestSupport.logIn(server, user);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AttendanceFragment()).commit();
        // Runs the add at once, so the fragment's views exist before findViewById and the wait
        // below.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Cells start transparent. The wait returns once the month's answer has coloured day 2.
        waitUntil(() -> color(day(2)) != Color.TRANSPARENT);
    }

    /** The cell of a day on the card shown. */
    private TextView day(int day) {
        ViewPager pager = activity.findViewById(R.id.vp_calendar);
        View[] cards = ((CalendarViewAdapter<?>) pager.getAdapter()).getAllItems();
        // The adapter keeps a fixed ring of card views reused across pages, so the page index is
        // taken modulo its size. For example, with 3 views, page 500 maps to cards[2].
        ViewGroup card = (ViewGroup) cards[pager.getCurrentItem() % cards.length];
        // Child 0 of the card is not scanned. Cells are matched by their text alone, so the first
        // cell reading the number is returned.
        for (int r = 1; r < card.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) card.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                if (cell.getText().toString().equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static int color(View cell) {
        // Throws ClassCastException if a cell's background is not a ColorDrawable.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    private String date(int day) {
        // The month is not zero-padded, unlike in setUp. For example, January 4 gives "2027-1-4".
        // This matches the attendanceTime extra the screens send.
        return today.year + "-" + today.month + "-" + day;
    }

    private Intent clickDay(int day) {
        day(day).performClick();
        // Consumes the next started intent, or returns null when the tap started nothing (see the
        // children-class test).
        return shadowOf(activity).getNextStartedActivity();
    }

    private ViewGroup columns() {
        return activity.findViewById(R.id.mRadioGroup_content);
    }

    @Test
    public void calendarColoursAChildsDaysAndADayOpensItWithItsInfo() throws Exception {
        openCalendar("u1");
        assertEquals(1, columns().getChildCount());
        assertEquals("小明", ((TextView) columns().getChildAt(0)).getText().toString());
        assertTrue(columns().getChildAt(0).isSelected());
        // The month header reads "yyyy.MM". Day 5 has no check-in, so it stays transparent.
        assertEquals(String.format("%d.%02d", today.year, today.month), ((TextView) activity.findViewById(R.id.tvCurrentMonth)).getText().toString());
        assertEquals(Arrays.asList(GREEN, YELLOW, RED, Color.TRANSPARENT), Arrays.asList(color(day(2)), color(day(3)), color(day(4)), color(day(5))));

        // Tapping day 4 starts the child-day screen, and the extras identify child c1 of class k1
        // and give the day's reason.
        Intent intent = clickDay(4);
        assertEquals(AttendanceInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(date(4), intent.getStringExtra("attendanceTime"));
        assertEquals("c1", intent.getStringExtra("personId"));
        assertEquals("k1", intent.getStringExtra("orgId"));
        assertEquals("孩子", intent.getStringExtra("type"));
        assertEquals("缺勤", intent.getStringExtra("why"));
    }

    @Test
    public void nextMonthIsRefusedFromThisMonthAndPagingFetchesTheMonthShown() throws Exception {
        openCalendar("u1");
        TextView month = activity.findViewById(R.id.tvCurrentMonth);
        String thisMonth = month.getText().toString();
        // From the current month, "next" is refused with a toast and the header stays the same.
        activity.findViewById(R.id.btnNextMonth).performClick();
        assertEquals("暂未提供下月考勤数据", ShadowToast.getTextOfLatestToast());
        assertEquals(thisMonth, month.getText().toString());

        // Keeps the current column view. The strip is rebuilt when the earlier month's answer
        // arrives, so a new view at index 0 signals that answer.
        View column = columns().getChildAt(0);
        activity.findViewById(R.id.btnPreMonth).performClick();
        // Steps back one month and wraps January to December of the year before. For example,
        // 2027-01 gives 2026-12.
        CustomDate before = new CustomDate(today.month == 1 ? today.year - 1 : today.year, today.month == 1 ? 12 : today.month - 1, 1);
        assertEquals(String.format("%d.%02d", before.year, before.month), month.getText().toString());
        // Checked right after the tap. All fixture check-ins now lie in the current month.
        assertEquals(Color.TRANSPARENT, color(day(2)));
        waitUntil(() -> columns().getChildAt(0) != column);   // that month's answer arrived

        activity.findViewById(R.id.btnNextMonth).performClick();
        assertEquals(thisMonth, month.getText().toString());
        waitUntil(() -> color(day(2)) == GREEN);   // the month fetched again and broadcast to the cards
    }

    @Test
    public void aClassColumnOpensTheClassDayAndAChildColumnTheChildsDay() throws Exception {
        // Making u1 a teacher of k1 adds a class column after the child's column.
        server.find("classes", "id", "k1").getJSONArray("teacherIds").add("u1");
        openCalendar("u1");
        assertEquals(2, columns().getChildCount());

        columns().getChildAt(1).performClick();   // 大一班 carries the same orgId as 小明
        // The same day is red for the class and, below, yellow for the child. The colour follows
        // the selected column.
        waitUntil(() -> color(day(3)) == RED);
        Intent intent = clickDay(3);
        assertEquals(AttendanceClassInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("班级", intent.getStringExtra("type"));
        assertEquals("k1", intent.getStringExtra("orgId"));
        assertEquals("缺勤1人", intent.getStringExtra("why"));

        columns().getChildAt(0).performClick();
        waitUntil(() -> color(day(3)) == YELLOW);
        intent = clickDay(3);
        assertEquals(AttendanceInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("personId"));
        assertEquals("未离园", intent.getStringExtra("why"));
    }

    @Test
    public void aChildColumnAfterAChildrenClassColumnOpensTheChildsDay() throws Exception {
        JSONObject klass = server.find("classes", "id", "k1");
        klass.getJSONArray("teacherIds").add("u1");
        // With the "儿童-" prefix, tapping a day in the class column starts nothing and shows a
        // toast. The child column still opens the child's day.
        klass.put("name", "儿童-大一班");
        openCalendar("u1");
        columns().getChildAt(1).performClick();
        assertEquals(null, clickDay(3));
        assertEquals("请到各班级查看明细", ShadowToast.getTextOfLatestToast());
        columns().getChildAt(0).performClick();
        assertEquals(AttendanceInfoActivity.class.getName(), clickDay(3).getComponent().getClassName());
    }

    @Test
    public void anAnswerAfterTheCalendarIsRemovedIsDropped() throws Exception {
        openCalendar("u1");
        activity.findViewById(R.id.btnPreMonth).performClick();   // asks for the month before
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().remove(fm.findFragmentById(android.R.id.content)).commit();
        fm.executePendingTransactions();
        long end = System.currentTimeMillis() + 1500;
        // Used as a 1.5-second wait so the pending answer for the earlier month can arrive.
        waitUntil(() -> System.currentTimeMillis() > end);   // its answer arrives meanwhile
    }

    @Test
    public void childsDayListsItsInsAndOutsAndARecordOpensItsPhoto() throws Exception {
        // These are the extras the calendar sends for a child's day. Day 2 holds one entry and one
        // exit.
        Intent start = new Intent().putExtra("attendanceTime", date(2)).putExtra("personId", "c1").putExtra("orgId", "k1")
                .putExtra("type", "孩子").putExtra("studentName", "小明").putExtra("why", "正常");
        AttendanceInfoActivity info = Robolectric.buildActivity(AttendanceInfoActivity.class, start).setup().get();
        ListView list = info.findViewById(R.id.attendance_ListView);
        // The adapter is set only when the day's records arrive.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        String day = String.format("%04d-%02d-02", today.year, today.month);
        View in = list.getAdapter().getView(0, null, list);
        assertEquals("入园时间：" + day + " 07:45:12", ((TextView) in.findViewById(R.id.student_state)).getText().toString());
        assertEquals("小明", ((TextView) in.findViewById(R.id.studentName)).getText().toString());
        View out = list.getAdapter().getView(1, null, list);
        assertEquals("出园时间：" + day + " 17:10:05", ((TextView) out.findViewById(R.id.student_state)).getText().toString());

        // Tapping the exit record opens the photo viewer with that record's single image URL,
        // index 0, and its time.
        list.performItemClick(out, 1, 1);
        Intent photo = shadowOf(info).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList(files() + "checkin/out.jpg")), photo.getStringArrayListExtra("image_urls"));
        assertEquals(0, photo.getIntExtra("image_index", -1));
        assertEquals(day + " 17:10:05", photo.getStringExtra("time"));
    }

    private String files() {
        // Photo URLs point at the stub server's /files path on the loopback address and its port.
        return "http://127.0.0.1:" + server.port() + "/files/";
    }

    @Test
    public void classDayShowsEachChildsFirstInAndLastOutInItsFourCasesAndAChildOpensItsDay() throws Exception {
        Intent start = new Intent().putExtra("attendanceTime", date(3)).putExtra("orgId", "k1")
                .putExtra("type", "班级").putExtra("why", "缺勤1人");
        AttendanceClassInfoActivity info = Robolectric.buildActivity(AttendanceClassInfoActivity.class, start).setup().get();
        ListView list = info.findViewById(R.id.attendance_ListView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("缺勤1人", ((TextView) info.findViewById(R.id.why)).getText().toString());
        // The expected rows are: the index with a leading space, names laid out three characters
        // wide, and "未签到" for a missing time. Row 4 expects the earlier of two entries as its
        // first entry.
        String[][] rows = {
                {" 1", "小    明", "入:07:52:40", "出:未签到"},   // in only: yellow
                {" 2", "小    红", "入:未签到", "出:17:02:10"},   // out only
                {" 3", "张小兵", "入:未签到", "出:未签到"},       // none
                {" 4", "李    雷", "入:07:38:00", "出:17:15:00"}};  // both: green, the first in of two
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            int[] ids = {R.id.studentId, R.id.studentName, R.id.student_ruTime, R.id.student_chuTime};
            for (int j = 0; j < ids.length; j++) {
                assertEquals(rows[i][j], ((TextView) row.findViewById(ids[j])).getText().toString());
            }
            int ru = ((TextView) row.findViewById(R.id.student_ruTime)).getCurrentTextColor();
            int chu = ((TextView) row.findViewById(R.id.student_chuTime)).getCurrentTextColor();
            int plain = ((TextView) row.findViewById(R.id.studentName)).getCurrentTextColor();
            // The expected colour depends on the row: entry only gives #F1C40F, both times give
            // #00ff00, and the other cases keep the name's default colour.
            int expected = i == 0 ? Color.parseColor("#F1C40F") : i == 3 ? Color.parseColor("#00ff00") : plain;
            assertEquals(expected, ru);
            assertEquals(expected, chu);
        }

        // Tapping a row opens that child's day, passing the class day's date on as attendanceTime.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent child = shadowOf(info).getNextStartedActivity();
        assertEquals(AttendanceInfoActivity.class.getName(), child.getComponent().getClassName());
        assertEquals("c1", child.getStringExtra("personId"));
        assertEquals("小明", child.getStringExtra("studentName"));
        assertEquals("孩子", child.getStringExtra("type"));
        assertEquals(date(3), child.getStringExtra("attendanceTime"));
    }
}
