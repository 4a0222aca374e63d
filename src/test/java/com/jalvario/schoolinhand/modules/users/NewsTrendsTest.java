/*
 * Runs TrendsActivity under Robolectric against a stub server, which is started and logged in as
 * u1 before each test and stopped after it. Each test seeds the local "最新" news cache from the
 * server's news table and opens the activity. It then long-presses rows and clicks the confirm
 * button of the latest dialog. The server's table and the list change only after the click
 * returns, so the tests poll or sleep before asserting on the remaining rows, the toast and the
 * empty-state view.
 */
package com.jalvario.schoolinhand.modules.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.util.SQLiteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** My posts are the user's own among the cached "最新" news; a long press deletes one on the server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTrendsTest {

    /**
     * Replaced in every setUp, so each test starts from the tables that startServer builds.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Logging in as u1 makes the activity keep only u1's own posts from the cache.
        TestSupport.logIn(server, "u1");
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the server is always stopped.
        server.stop();
    }

    @Test
    public void listsOwnPostsAndDeletesOneOnLongPress() throws Exception {
        // the "最新" list caches what the server sends (all of u1's sections): n1, n2 by u2, n3 by u1
        SQLiteUtils.saveAppNews(JSON.parseArray(server.table("news").toJSONString(), AppNews.class), "最新");
        // setup() takes the activity through create, start and resume, so the list is filled from
        // the cache before it is read.
        TrendsActivity activity = Robolectric.buildActivity(TrendsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        // Of the three cached rows only n3 is u1's, so the adapter holds one item.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小明的画", ((AppNews) list.getAdapter().getItem(0)).getTitle());

        // Invokes the long-press listener directly for row 0 with a null view, which brings up the
        // confirm dialog clicked next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The delete request completes later, so wait until n3's row has left the server table
        // before looking for the toast.
        TestSupport.waitUntil(() -> server.find("news", "uuid", "n3") == null);
        TestSupport.waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        // With the only row gone, the empty-state text is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDateText).getVisibility());
        assertTrue(AppContext.getNews("最新").isEmpty()); // the lists fetch anew
    }

    @Test
    public void twoDeletesConfirmedBeforeEitherAnswerRemoveBothRows() throws Exception {
        // The server rows are parsed into objects so that one can be re-authored before caching.
        List<AppNews> news = JSON.parseArray(server.table("news").toJSONString(), AppNews.class);
        // Making the first row u1's as well gives two own posts, and so two list rows at positions
        // 0 and 1.
        news.get(0).setAuthor("u1");
        SQLiteUtils.saveAppNews(news, "最新");
        TrendsActivity activity = Robolectric.buildActivity(TrendsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        // The reply to each delete waits on the main looper, so neither reply has changed the list
        // when row 1 is long-pressed; position 1 still names the second own post.
        for (int position = 0; position < 2; position++) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            // Waits for the server table to lose one row per pass: with 3 rows, pass 0 waits while
            // there are more than 2 and pass 1 while there are more than 1.
            while (server.table("news").size() > news.size() - 1 - position) {
                Thread.sleep(20);
            }
            Thread.sleep(300); // the answer waits on the main looper
        }
        // The count reaches zero only if each queued reply removes its own row.
        TestSupport.waitUntil(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDateText).getVisibility());
    }
}
