/*
 * Exercises the news detail screen and the comment-details screen against a stub server, with u1
 * logged in and two sections saved before each test. open() builds the intent through
 * NewsInfoActivity.actionStart from a throwaway activity and launches the detail with the intent
 * that call started, so the extras are the ones the app sends. Server effects are checked by
 * counting u1's replies by topic, type and content: reads are type 1 with empty content, praises
 * type 2 and comments type 4. Favourite rows are also read from the server. Screen state is
 * checked through texts, drawable resource ids, the readers roster and toasts.
 */
package com.jalvario.schoolinhand.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvario.schoolinhand.App;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.domain.AppUserfavorites;
import com.jalvario.schoolinhand.modules.news.photoview.tool.ImagePagerActivity;
import com.jalvario.schoolinhand.util.SQLiteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.StubServer;

/** A news item as a section opens it, and a comment's details opened from it. */
@RunWith(RobolectricTestRunner.class)
public class NewsInfoTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn(server, "u1");
        // Section list as JSON: s1 named "最新" and s2 named "通知".
        AppContext.saveSharedPreferences("sections", "[{\"uuid\":\"s1\",\"name\":\"最新\"},{\"uuid\":\"s2\",\"name\":\"通知\"}]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppNews news(String uuid) {
        // Round-trips the server row through JSON, so the activity gets the same fields a fetch
        // would give.
        return JSON.parseObject(server.find("news", "uuid", uuid).toJSONString(), AppNews.class);
    }

    private NewsInfoActivity open(String uuid) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewsInfoActivity.actionStart(from, news(uuid));
        // Robolectric records the intent actionStart fired, and the detail activity is built from
        // it.
        return Robolectric.buildActivity(NewsInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * A null content matches any content. Counting instead of checking existence makes duplicate
     * sends fail the exact comparisons.
     */
    private int replies(String topicId, int replyType, String content) {
        int n = 0;
        for (JSONObject reply : server.rows("replies")) {
            if (reply.getString("topicId").equals(topicId) && reply.getString("userId").equals("u1")
                    && reply.getIntValue("replyType") == replyType && (content == null || content.equals(reply.getString("content")))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Joins every text of every line in the container, each followed by a space. For example, two
     * readers give "李老师 小明家长 ". It assumes each child is a ViewGroup of TextViews.
     */
    private static String roster(NewsInfoActivity activity) {
        StringBuilder names = new StringBuilder();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) container.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                names.append(((TextView) line.getChildAt(j)).getText()).append(' ');
            }
        }
        return names.toString();
    }

    private static int icon(NewsInfoActivity activity, int id) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void entrySendsTheReadReplyShowsRepliesAndReadersAndShares() throws Exception {
        final NewsInfoActivity activity = open("n1");
        assertEquals("开学通知", ((TextView) activity.findViewById(R.id.tv_news_title)).getText().toString());
        assertEquals(R.drawable.notice, icon(activity, R.id.TitleType));
        GridView images = (GridView) activity.findViewById(R.id.news_image_gv);
        assertEquals(2, images.getAdapter().getCount());
        images.performItemClick(null, 0, 0); // keys are shown last first
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(App.serverUrl + "/files/news/n1-b.jpg", viewer.getStringArrayListExtra("image_urls").get(0));
        // The read reply is sent on entry, so the count rises from the fixture's one to two.
        TestSupport.waitUntil(() -> replies("n1", 1, "") == 2); // one read in the data, one now
        final ListView discuss = (ListView) activity.findViewById(R.id.discuss_listView);
        TestSupport.waitUntil(() -> discuss.getAdapter() != null && discuss.getAdapter().getCount() == 1);
        TestSupport.waitUntil(() -> roster(activity).equals("李老师 小明家长 "));

        activity.findViewById(R.id.click_Share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing wraps a send intent in a chooser, with text ending in the news URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://school.example/news/n1"));
    }

    @Test
    public void aCommentOpensItsDetails() throws Exception {
        NewsInfoActivity activity = open("n1");
        final ListView discuss = (ListView) activity.findViewById(R.id.discuss_listView);
        TestSupport.waitUntil(() -> discuss.getAdapter() != null && discuss.getAdapter().getCount() == 1);
        // Tapping the only comment starts the details screen, which is built from that started
        // intent.
        discuss.performItemClick(null, 0, 0);
        DiscussDetailsActvity details = Robolectric.buildActivity(DiscussDetailsActvity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("李老师", ((TextView) details.findViewById(R.id.discuss_Name_details)).getText().toString());
        details.findViewById(R.id.discuss_back_details).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void praiseIsSentOnceAndStaysLockedOnReturn() throws Exception {
        NewsInfoActivity activity = open("n2");
        activity.findViewById(R.id.click_praise).performClick();
        TestSupport.waitUntil(() -> replies("n2", 2, null) == 1);
        // A second tap is refused locally with the noPraise toast, and no second praise row is
        // sent.
        activity.findViewById(R.id.click_praise).performClick();
        assertEquals(activity.getString(R.string.noPraise), ShadowToast.getTextOfLatestToast());

        final NewsInfoActivity again = open("n2");
        // A fresh detail screen shows the praise already selected, and the later tap is refused
        // too. The server still holds one praise row.
        TestSupport.waitUntil(() -> icon(again, R.id.click_praise) == R.drawable.praise_select);
        again.findViewById(R.id.click_praise).performClick();
        assertEquals(again.getString(R.string.noPraise), ShadowToast.getTextOfLatestToast());
        assertEquals(1, replies("n2", 2, null));
    }

    @Test
    public void aCommentWithOtherCharactersIsRefused() throws Exception {
        NewsInfoActivity activity = open("n2");
        activity.findViewById(R.id.discuss).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText text = (EditText) pop.getContentView().findViewById(R.id.mydiscuss);
        View publish = pop.getContentView().findViewById(R.id.publicsh);
        // The "!" makes the comment fail the character check. The toast appears and the text stays
        // for editing.
        text.setText("好的!");
        publish.performClick();
        assertEquals(activity.getString(R.string.checkIllegalString), ShadowToast.getTextOfLatestToast());
        assertEquals("好的!", text.getText().toString());

        text.setText("好的");
        publish.performClick();
        // A valid comment closes the popup, is stored on the server and appears as the one row in
        // the list.
        assertFalse(pop.isShowing());
        TestSupport.waitUntil(() -> replies("n2", 4, "好的") == 1);
        final ListView discuss = (ListView) activity.findViewById(R.id.discuss_listView);
        TestSupport.waitUntil(() -> discuss.getAdapter() != null && discuss.getAdapter().getCount() == 1);
        assertEquals(0, replies("n2", 4, "好的!"));
    }

    @Test
    public void favouriteTogglesOnTheServerAndOffRemovesTheLocalRow() throws Exception {
        AppUserfavorites local = new AppUserfavorites();
        local.setUuId("f1");
        local.setUserId("u1");
        local.setUrl("http://school.example/news/n2");
        // Seeds a local favourite row f1 with the news URL, and caches n2 under "通知", so the test
        // can check what un-favouriting removes.
        SQLiteUtils.saveAppUserfavorites(Arrays.asList(local));
        SQLiteUtils.saveAppNews(Arrays.asList(news("n2")), "通知");

        final NewsInfoActivity activity = open("n2");
        activity.findViewById(R.id.click_Collection).performClick();
        TestSupport.waitUntil(() -> icon(activity, R.id.click_Collection) == R.drawable.new_love_tabbar_selected);
        // The server favourite is found by URL and carries the news uuid as topicId.
        assertEquals("n2", server.find("favorites", "url", "http://school.example/news/n2").getString("topicId"));

        activity.findViewById(R.id.click_Collection).performClick();
        TestSupport.waitUntil(() -> icon(activity, R.id.click_Collection) == R.drawable.new_love_tabbar);
        // Turning the favourite off clears the server rows and local row f1, but keeps the cached
        // news item.
        assertTrue(server.rows("favorites").isEmpty());
        assertTrue(SQLiteUtils.isExistAppUserfavoritesById("f1").isEmpty());
        assertEquals(1, SQLiteUtils.getAppNews("通知").size());
    }
}
