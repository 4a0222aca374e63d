/*
 * Hosts Normal_NewsInfoFragment in a bare FragmentActivity, with its title and section id set
 * before it is attached. The tests check how the fragment merges the SQLite cache with server
 * fetches, paging and deletes. cache() stores a row and saves its insertTime under the section
 * name, which the fetch uses as its cursor. Row counts include a refresh header at position 0 and
 * a footer, so n items give n+2 rows. Tests hold the server's monitor to hold back answers, and
 * advance the main looper's clock past delayed refresh and load-more work.
 */
package com.jalvario.schoolinhand.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.modules.news.widget.XListView;
import com.jalvario.schoolinhand.util.SQLiteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import server.StubServer;

/** A news section as the main screen hosts it (title = section name, id = section uuid). */
@RunWith(RobolectricTestRunner.class)
public class NewsSectionTest {

    private StubServer server;
    private XListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn(server, "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Caches one news row of the data file under the section, as an earlier fetch would have. */
    private void cache(String uuid, String section) {
        AppNews news = JSON.parseObject(server.find("news", "uuid", uuid).toJSONString(), AppNews.class);
        SQLiteUtils.saveAppNews(Arrays.asList(news), section);
        // This saved time is the cursor. After the newer fetch it advances to n2's insertTime.
        AppContext.saveSharedPreferences(section, news.getInsertTime());
    }

    private Normal_NewsInfoFragment open(String name, String uuid) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Normal_NewsInfoFragment fragment = new Normal_NewsInfoFragment();
        fragment.setTitle(name);
        fragment.setSectionsId(uuid);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        list = (XListView) activity.findViewById(R.id.list_view);
        return fragment;
    }

    private ListAdapter rows() {
        return list.getAdapter();
    }

    private String title(int position) {
        return ((AppNews) rows().getItem(position)).getTitle();
    }

    @Test
    public void showsCacheAtOnceThenNewerItemsAndOpensTheTappedOne() throws Exception {
        cache("n1", "通知");
        // Holding the monitor keeps the list at the cache only while the assertions run: header,
        // n1, footer.
        synchronized (server) { // the server answers only after this block
            open("通知", "s2");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, rows().getCount());
            assertEquals("开学通知", title(1)); // position 0 is the refresh header
        }
        TestSupport.waitUntil(() -> rows().getCount() == 4); // header, n2, n1, footer
        assertEquals("运动会报名", title(1));
        assertEquals("2015-09-02 10:00:00", AppContext.getSharedPreferences("通知"));

        list.performItemClick(null, 1, 0);
        assertEquals(NewsInfoActivity.class.getName(),
                shadowOf((Activity) list.getContext()).getNextStartedActivity().getComponent().getClassName());
        // Opening an item marks its cached row read and raises viewCount by one. n2, the newest,
        // comes first.
        AppNews opened = SQLiteUtils.getAppNews("通知").get(0);
        assertEquals("n2", opened.getUuid());
        assertTrue(opened.isReaded());
        assertEquals(1, opened.getViewCount());
    }

    @Test
    public void onlyTheAuthorIsOfferedTheDelete() throws Exception {
        open("最新", "s1");
        TestSupport.waitUntil(() -> rows().getCount() == 6); // n3, n2, n1, n0 from all of u1's sections
        // Position 2 is n2, whose author is not u1, so a toast appears and no confirm dialog
        // opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        assertEquals("非《运动会报名》发布者，无删除权限！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Position 1 is n3, written by u1. Confirming deletes it on the server, in the list and in
        // the section's cache.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestSupport.waitUntil(() -> rows().getCount() == 5);
        assertNull(server.find("news", "uuid", "n3"));
        assertEquals("运动会报名", title(1));
        assertEquals(3, SQLiteUtils.getAppNews("最新").size());
    }

    @Test
    public void loadMoreAppendsOlderItemsInMemoryOnly() throws Exception {
        cache("n1", "通知");
        Normal_NewsInfoFragment fragment = open("通知", "s2");
        TestSupport.waitUntil(() -> rows().getCount() == 4); // n2 fetched after the cached n1
        fragment.onLoadMore();
        // Moves the looper clock forward so delayed load-more work runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TestSupport.waitUntil(() -> rows().getCount() == 5);
        assertEquals("暑假安排", title(3));
        // The older page is only added to the list, so the cache still holds 2 rows.
        assertEquals(2, SQLiteUtils.getAppNews("通知").size());

        fragment.onRefresh(); // a refresh rebuilds the list from SQLite: the older page is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TestSupport.waitUntil(() -> rows().getCount() == 4);
    }

    @Test
    public void loadMoreWorksAgainAfterOneOnAnEmptySection() throws Exception {
        Normal_NewsInfoFragment fragment = open("相册", "s3");
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the fragment's queued requests to be answered before any rows exist.
        TestSupport.waitForAnswers(fragment.requestQueue); // the first fetch, before the section gets rows
        fragment.onLoadMore(); // nothing to page back from yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        server.table("news").add(JSON.parseObject("{uuid:'a2',sectionId:'s3',title:'新照片',author:'u2',insertTime:'2015-10-01 08:00:00'}"));
        server.table("news").add(JSON.parseObject("{uuid:'a1',sectionId:'s3',title:'旧照片',author:'u2',insertTime:'2014-12-01 08:00:00'}"));
        fragment.onRefresh(); // fetches after the first cursor (2015-01-01): a2 only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TestSupport.waitUntil(() -> rows().getCount() == 3);
        fragment.onLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The second load-more now has a cursor to page back from, and appends a1 after a2.
        TestSupport.waitUntil(() -> rows().getCount() == 4);
        assertEquals("旧照片", title(2));
    }
}
