/*
 * Tests the class album section by adding AlbumFragment, set to section s3, to a plain
 * FragmentActivity, with posts put straight into the stub server's news table. Posts are grouped
 * into day rows, newest first. The tests check the grouping, the viewer intent that tapping a
 * photo builds, refresh and load-more after their 2.5 s delay, and the empty and undated cases.
 * They also check how ListViewAdapter lines up its parallel lists and clears a recycled row.
 */
package com.jalvario.schoolinhand.images;

import static com.jalvario.schoolinhand.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.jalvario.schoolinhand.App;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.Album;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.modules.news.AlbumFragment;
import com.jalvario.schoolinhand.modules.news.adapters.ListViewAdapter;
import com.jalvario.schoolinhand.util.SQLiteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.StubServer;

/** The class album section (AlbumFragment + ListViewAdapter): a section's posts grouped by day. */
@RunWith(RobolectricTestRunner.class)
public class ImagesClassAlbumTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn(server, "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A post of the class album section (s3, "相册") with its ";"-joined image keys. */
    private void post(String uuid, String image, String content, String insertTime) {
        // The fourth argument is reused for updateTime, so each post is updated at its insert
        // time; image keys are joined by ";".
        server.table("news").add(JSON.parseObject(String.format("{uuid:'%s',sectionId:'s3',title:'相册',author:'u2',"
                + "image:'%s',content:'%s',insertTime:'%s',updateTime:'%4$s'}", uuid, image, content, insertTime)));
    }

    private AlbumFragment open(FragmentActivity activity) {
        AlbumFragment album = new AlbumFragment();
        // Both are set before the commit, so the fragment has them when it is created.
        album.setSectionName("相册");
        album.setSectionId("s3");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commit();
        // Runs the commit at once, so the fragment's views exist when the test looks them up.
        activity.getSupportFragmentManager().executePendingTransactions();
        return album;
    }

    @Test
    public void showsTheSectionByDayRefreshesAndOpensAPhoto() throws Exception {
        // a1 and a2 fall on 2016-05-04 and a3 on 2016-05-03, so two day rows are expected.
        post("a1", "album/a.png;album/b.png", "春游", "2016-05-04 10:00:00");
        post("a2", "album/c.png", "", "2016-05-04 08:00:00");
        post("a3", "album/d.png", "画画", "2016-05-03 09:00:00");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AlbumFragment album = open(activity);
        // The fragment's list uses the same list_view id, so the baby album helper unwraps its
        // header adapter too.
        ListAdapter days = ImagesBabyAlbumTest.albums(activity);
        waitUntil(() -> days.getCount() == 2);
        assertEquals("2016-05-04", ((Album) days.getItem(0)).getUpdateTime());

        // the day's two posts: each photo with its post's time and text, in the same places
        View row = days.getView(0, null, (ViewGroup) activity.findViewById(R.id.list_view));
        ((AdapterView<?>) row.findViewById(R.id.albumGridView)).performItemClick(null, 2, 2);
        // The fragment's tap starts the viewer from the hosting activity, so the intent is read
        // from that activity's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Cell 2 is a2's c.png: a1 puts a.png and b.png at cells 0 and 1, and each key becomes a
        // full address under /files/.
        assertEquals(App.serverUrl + "/files/album/c.png", intent.getStringArrayListExtra("image_urls").get(2));
        // Each of a1's photos repeats its post's text, and a2's empty content becomes a single
        // space.
        assertEquals(Arrays.asList("春游", "春游", " "), intent.getStringArrayListExtra("imageDesc"));
        // Times are per post, so cell 2 carries a2's time.
        assertEquals("2016-05-04 08:00:00", intent.getStringArrayListExtra("time").get(2));
        assertEquals(2, intent.getIntExtra("image_index", -1));

        // A post dated 2016-05-05 should add a third day at the top after the refresh.
        post("a4", "album/e.png", "新照片", "2016-05-05 09:00:00");
        album.onRefresh();
        ImagesFixtures.after2500ms();
        waitUntil(() -> days.getCount() == 3);
        assertEquals("2016-05-05", ((Album) days.getItem(0)).getUpdateTime());
    }

    @Test
    public void loadMoreAppendsOlderPostsAfterTheStoredTime() throws Exception {
        // The stored ALBUMGETTIME falls between the two posts, so the first fetch shows only
        // 2016-05-04 and load-more brings 2015-12-20.
        AppContext.saveSharedPreferences("ALBUMGETTIME", "2016-01-01 00:00:00");
        post("a1", "album/a.png", "春游", "2016-05-04 10:00:00");
        post("a0", "album/z.png", "去年", "2015-12-20 10:00:00");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AlbumFragment album = open(activity);
        ListAdapter days = ImagesBabyAlbumTest.albums(activity);
        // The date is checked as well, so a single row from the older post would not pass.
        waitUntil(() -> days.getCount() == 1 && "2016-05-04".equals(((Album) days.getItem(0)).getUpdateTime()));
        album.onLoadMore();
        ImagesFixtures.after2500ms();
        waitUntil(() -> days.getCount() == 2);
        assertEquals("2015-12-20", ((Album) days.getItem(1)).getUpdateTime());
    }

    @Test
    public void anEmptySectionShowsNoDayAndAPostWithoutTimeIsLeftOut() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // offline at the start, so no first fetch races the rows made below; the refresh fetches
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlbumFragment album = open(activity);
        ListAdapter days = ImagesBabyAlbumTest.albums(activity);
        // The idle lets any start-up work finish before the empty list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, days.getCount());

        AppNews undated = new AppNews();
        undated.setUuid("a0");
        undated.setImage("album/z.png");
        undated.setContent("");
        // An undated cached post of the section, which must not form a day.
        SQLiteUtils.saveAppNews(Arrays.asList(undated), "相册");
        post("a1", "album/a.png", "春游", "2016-05-04 10:00:00");
        album.onRefresh();
        ImagesFixtures.after2500ms();
        // One day, from the server post; the cached post without a time is left out.
        waitUntil(() -> days.getCount() == 1);
        assertEquals("2016-05-04", ((Album) days.getItem(0)).getUpdateTime());
    }

    @Test
    public void anEmptyPathKeepsTheListsInLineAndARecycledRowLosesTheOldPhotos() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Album day = new Album();
        // Paths, times and uuids end in ";", while content and stamp use "_". The empty first path
        // is skipped together with its entries in every list, so one photo remains.
        day.setImagePath(";b.png;");
        day.setInsertTime("t1;t2;");
        day.setContext("c1_c2_");
        day.setStamp("1_2_");
        day.setUuid("u1;u2;");
        // The second Album has nothing set and is used for recycling the row.
        ListViewAdapter adapter = new ListViewAdapter(activity, Arrays.asList(day, new Album()));
        View row = adapter.getView(0, null, null);
        AdapterView<?> grid = row.findViewById(R.id.albumGridView);
        // Position 0 is the only photo, b.png.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList("t2"), intent.getStringArrayListExtra("time"));
        assertEquals(Arrays.asList("c2"), intent.getStringArrayListExtra("imageDesc"));
        assertEquals(Arrays.asList("2"), intent.getStringArrayListExtra("stamp"));
        assertEquals(Arrays.asList("u2"), intent.getStringArrayListExtra("uuid"));

        // the row recycled for a day with no paths
        adapter.getView(1, row, null);
        // Recycling the row for a day with no paths clears the grid's adapter.
        assertNull(grid.getAdapter());
        // performItemClick answers false when no item-click listener ran.
        assertFalse(grid.performItemClick(null, 0, 0));
    }
}
