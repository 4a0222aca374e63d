/*
 * Tests ImagePagerActivity opened from the baby album's single day, which holds u1's own photo at
 * cell 0 and a class photo kept as a favourite at cell 1. Each test builds the viewer from the
 * intent the album started, or from a hand-made one. It then checks the indicator, the
 * description, the loading state, saving to storage, sharing, toggling the favourite, and
 * deleting. Effects on the server are checked in the favorites table and the local SQLite cache
 * after waiting for the toasts.
 */
package com.jalvario.schoolinhand.images;

import static com.jalvario.schoolinhand.TestSupport.waitUntil;
import static com.jalvario.schoolinhand.images.ImagesFixtures.albumPhoto;
import static com.jalvario.schoolinhand.images.ImagesFixtures.bytes;
import static com.jalvario.schoolinhand.images.ImagesFixtures.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvario.schoolinhand.App;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.modules.news.photoview.tool.ImagePagerActivity;
import com.jalvario.schoolinhand.modules.users.BabyAlbumActivity;
import com.jalvario.schoolinhand.util.SQLiteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

/** The image viewer (ImagePagerActivity, ImageDetailFragment), opened from a day of the baby album. */
@RunWith(RobolectricTestRunner.class)
public class ImagesViewerTest {

    private StubServer server;
    private File privateFile;
    private File favouriteFile;
    private JSONObject privatePhoto;
    private JSONObject favourite;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn(server, "u1");
        privateFile = png("mine.png", Color.RED);
        // Taken at 10:00, later than the favourite, so it comes first within the day.
        privatePhoto = albumPhoto(server, privateFile, "mine.png", "2016-05-04 10:00:00");
        // a class-album photo the user added to the baby album: a favourite (stamp 1) of its full address
        favouriteFile = png("class.png", Color.BLUE);
        favourite = albumPhoto(server, favouriteFile, "class.png", "2016-05-04 09:00:00");
        favourite.put("stamp", "1");
        // The url becomes the full address that the viewer later shares and looks up in favorites,
        // unlike the bare key of the user's own photo.
        favourite.put("url", App.serverUrl + "/files/class.png");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the baby album and taps the day's cell; answers the viewer it starts. */
    private ImagePagerActivity openCell(int cell) throws Exception {
        BabyAlbumActivity album = Robolectric.setupActivity(BabyAlbumActivity.class);
        ListAdapter days = ImagesBabyAlbumTest.albums(album);
        // Both photos fall on 2016-05-04, so there is a single day row.
        waitUntil(() -> days.getCount() == 1);
        View row = days.getView(0, null, (ViewGroup) album.findViewById(R.id.list_view));
        AdapterView<?> grid = row.findViewById(R.id.albumGridView);
        grid.performItemClick(null, cell, cell);
        Intent intent = shadowOf(album).getNextStartedActivity();
        // the day's parallel lists line up, one entry a photo
        assertEquals(Arrays.asList(privatePhoto.getString("uuId"), favourite.getString("uuId")), intent.getStringArrayListExtra("uuid"));
        // Stamp 2 marks the user's own upload and stamp 1 the favourite.
        assertEquals(Arrays.asList("2", "1"), intent.getStringArrayListExtra("stamp"));
        assertEquals(Arrays.asList("2016-05-04 10:00:00", "2016-05-04 09:00:00"), intent.getStringArrayListExtra("time"));
        // The viewer is built from the album's own intent, so it receives exactly these lists.
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
    }

    private static String text(ImagePagerActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePhotoAndSavesItToStorage() throws Exception {
        ImagePagerActivity viewer = openCell(1);
        // The indicator is 1-based, so cell 1 of two photos shows 2/2.
        assertEquals("2/2", text(viewer, R.id.news_image_indicator));
        assertEquals("说明class.png", text(viewer, R.id.news_image_desc));
        // Delete stays hidden for a favourite.
        assertEquals(View.GONE, viewer.findViewById(R.id.delete).getVisibility());
        // The image is fetched from the stub server asynchronously, and the loading view is hidden
        // once it is drawn.
        waitUntil(() -> ((ImageView) viewer.findViewById(R.id.img_schedule)).getDrawable() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.lodingLinear).getVisibility());

        viewer.findViewById(R.id.saveSDCard).performClick();
        // String.valueOf turns a missing toast into "null", so the check does not throw before any
        // toast appears.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存至:"));
        // The toast text after its prefix is the path of the saved file.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("已保存至:".length()));
        assertTrue(saved.getPath().contains("/uutongImage/"));
        assertArrayEquals(bytes(favouriteFile), bytes(saved));

        viewer.findViewById(R.id.share_IV).performClick();
        // The share intent is the one wrapped under EXTRA_INTENT, as a chooser carries it.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(App.serverUrl + "/files/class.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theFavouriteTogglesOffAndOn() throws Exception {
        ImagePagerActivity viewer = openCell(1);
        String url = favourite.getString("url");
        // Waits until the heart shows the selected drawable, that is, until the favourite check
        // has answered.
        waitUntil(() -> shadowOf(((ImageView) viewer.findViewById(R.id.collection)).getDrawable()).getCreatedFromResId()
                == R.drawable.new_love_tabbar_selected);
        viewer.findViewById(R.id.collection).performClick();
        waitUntil(() -> "已从宝宝相册移除".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the favourite deletes both the server row, found by url, and the cached row.
        assertNull(server.find("favorites", "url", url));
        assertTrue(SQLiteUtils.isExistAppUserfavoritesById(favourite.getString("uuId")).isEmpty());

        viewer.findViewById(R.id.collection).performClick();
        waitUntil(() -> "已添加到宝宝相册".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject again = server.find("favorites", "url", url);
        // Adding it again records type 0 and keeps the photo's own 09:00 shooting time.
        assertEquals("0", again.getString("type"));
        assertEquals("2016-05-04 09:00:00", again.getString("shootingTime"));
    }

    @Test
    public void onlyThePrivatePhotoOffersDeleteAndDeletingDropsItsPage() throws Exception {
        ImagePagerActivity viewer = openCell(0);
        // The user's own photo shows delete and hides the favourite heart.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.collection).getVisibility());
        viewer.findViewById(R.id.delete).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("favorites", "uuId", privatePhoto.getString("uuId")));
        assertTrue(SQLiteUtils.isExistAppUserfavoritesById(privatePhoto.getString("uuId")).isEmpty());
        // One photo remains, so the indicator drops to 1/1.
        assertEquals("1/1", text(viewer, R.id.news_image_indicator));
    }

    @Test
    public void aSwipeBeforeTheDeleteAnswersDropsTheDeletedPhotoOnly() throws Exception {
        ImagePagerActivity viewer = openCell(0);
        // The click is followed at once by a swipe to the favourite, before the delete has
        // answered.
        viewer.findViewById(R.id.delete).performClick();
        ((ViewPager) viewer.findViewById(R.id.news_image_pager)).setCurrentItem(1);
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite's page survives, now shown as 1/1.
        assertEquals("1/1", text(viewer, R.id.news_image_indicator));
        viewer.findViewById(R.id.share_IV).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing gives the favourite's address, so the dropped page was the deleted photo and not
        // the page on screen when the answer came.
        assertEquals(favourite.getString("url"), share.getStringExtra(Intent.EXTRA_TEXT));
        // the favourite made again keeps its own time (once the page's favourite checks have answered)
        TestSupport.waitForAnswers(viewer.requestQueue);
        viewer.findViewById(R.id.collection).performClick();
        waitUntil(() -> "已从宝宝相册移除".equals(ShadowToast.getTextOfLatestToast()));
        viewer.findViewById(R.id.collection).performClick();
        waitUntil(() -> "已添加到宝宝相册".equals(ShadowToast.getTextOfLatestToast()));
        // The re-added favourite keeps 09:00 rather than the deleted photo's 10:00, so the
        // per-page lists stayed aligned after the drop.
        assertEquals("2016-05-04 09:00:00", server.find("favorites", "url", favourite.getString("url")).getString("shootingTime"));
    }

    private static ArrayList<String> list(String item) {
        // Wraps one item in a mutable ArrayList, the list type these intent extras are read back
        // as.
        return new ArrayList<String>(Arrays.asList(item));
    }

    @Test
    public void deletingTheOnlyPhotoClosesTheViewer() throws Exception {
        // Carries the same extras the album sends, with one entry per list, so the only page is
        // the user's own photo.
        Intent intent = new Intent().putExtra("type", "ablum").putExtra("topicid", "").putExtra("image_index", 0)
                .putExtra("image_urls", list(App.serverUrl + "/files/mine.png")).putExtra("imageDesc", list("说明"))
                .putExtra("time", list("2016-05-04 10:00:00")).putExtra("stamp", list("2"))
                .putExtra("uuid", list(privatePhoto.getString("uuId")));
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        viewer.findViewById(R.id.delete).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the last page finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void anHttpsAddressOpensAndShares() throws Exception {
        // An https address on port 1 of the loopback: the test expects loading to fail with the
        // download toast, while the page and sharing still work.
        String url = "https://127.0.0.1:1/files/a.png";
        // Only type, topicid and the urls are given, without the album's other lists.
        Intent intent = new Intent().putExtra("type", "newInfo").putExtra("topicid", "n1").putExtra("image_urls", list(url));
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        waitUntil(() -> "网络有问题，无法下载".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1/1", text(viewer, R.id.news_image_indicator));
        viewer.findViewById(R.id.share_IV).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
