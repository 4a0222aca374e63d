/*
 * Drives the baby album screen against a stub server that is started fresh for each test, with
 * user u1 logged in. A test ContentProvider is registered under the MediaStore authority, and its
 * image list is emptied before each test. The tests pick photos through the album picker, take a
 * camera photo, push batches through startUpload, and load cached and older rows. They then check
 * the day rows, the toasts, the shared Bimp selection, and the files and favorites rows the server
 * holds. Asynchronous answers are awaited by running the main looper through
 * TestSupport.waitUntil.
 */
package com.jalvario.schoolinhand.images;

import static com.jalvario.schoolinhand.TestSupport.waitUntil;
import static com.jalvario.schoolinhand.images.ImagesFixtures.albumPhoto;
import static com.jalvario.schoolinhand.images.ImagesFixtures.bytes;
import static com.jalvario.schoolinhand.images.ImagesFixtures.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.Album;
import com.jalvario.schoolinhand.domain.AppUserfavorites;
import com.jalvario.schoolinhand.modules.photos.AlbumActivity;
import com.jalvario.schoolinhand.modules.photos.util.Bimp;
import com.jalvario.schoolinhand.modules.photos.util.ImageItem;
import com.jalvario.schoolinhand.modules.users.BabyAlbumActivity;
import com.jalvario.schoolinhand.util.DateUtils;
import com.jalvario.schoolinhand.util.SQLiteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** The baby album (BabyAlbumActivity) and the photo picker (AlbumActivity), against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ImagesBabyAlbumTest {

    /**
     * Started on a free port in setUp and stopped in tearDown, so each test sees only the rows it
     * makes.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn(server, "u1");
        // The list is static, so it must be cleared here, or images added by an earlier test would
        // show in the picker.
        DeviceMedia.images.clear();
        // Registers DeviceMedia under MediaStore.AUTHORITY, so the app's MediaStore queries and
        // calls reach it.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The day rows the album's list shows (its adapter behind the header row). */
    static ListAdapter albums(Activity activity) {
        // The ListView's adapter is a HeaderViewListAdapter because of the header row; unwrapping
        // it makes getCount and getItem index day rows only, with no header offset.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
    }

    static View popupButton(int id) {
        // Reads the most recent popup window the application shadow recorded, which is the one the
        // upload button opened; if no popup was shown, this throws a null pointer.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The device's MediaStore: its images, and the file scan Android does for a camera's output file. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the tests fill this
         * list before the picker queries it.
         */
        static final List<File> images = new ArrayList<File>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // addRow fills columns in order, so each path lands in the projection's first column;
            // a projection of more than one column would make addRow throw, because the row length
            // would not match.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File image : images) {
                cursor.addRow(new Object[]{image.getPath()});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every call gets the same fixed content URI under EXTRA_STREAM, whatever method or
            // argument is passed.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        // nothing else is asked of it
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedPhotosAreUploadedAndComeBackInTodaysRow() throws Exception {
        // One older photo on the server gives the album one day row before anything is picked.
        albumPhoto(server, png("old.png", Color.RED), "old.png", "2016-05-04 10:00:00");
        ActivityController<BabyAlbumActivity> album = Robolectric.buildActivity(BabyAlbumActivity.class).setup();
        ListAdapter days = albums(album.get());
        waitUntil(() -> days.getCount() == 1);

        album.get().findViewById(R.id.upLoad).performClick();
        popupButton(R.id.item_popupwindows_Photo).performClick();
        // Robolectric does not launch started activities, so the picker intent the album started
        // is replayed into AlbumActivity by hand.
        Intent pick = shadowOf(album.get()).getNextStartedActivity();
        File a = png("a.png", Color.GREEN);
        File b = png("b.png", Color.BLUE);
        // The order is a, c, b, so grid positions 0, 1 and 2 are a, c and b; ticking 0, 1 and 2,
        // then 1 again, leaves a and b selected.
        DeviceMedia.images.addAll(Arrays.asList(a, png("c.png", Color.GRAY), b));
        ActivityController<AlbumActivity> picker = Robolectric.buildActivity(AlbumActivity.class, pick).setup();
        GridView grid = picker.get().findViewById(R.id.album_grid);
        for (int position : new int[]{0, 1, 2, 1}) { // the second one ticked and unticked
            grid.performItemClick(null, position, position);
        }
        picker.get().findViewById(R.id.album_ok).performClick();
        assertTrue(picker.get().isFinishing());

        // No result is delivered to the album; a pause followed by a resume is the only trigger
        // the test gives before it waits for the upload.
        album.pause().resume();
        // Both must hold at once: the new day row and the toast the upload ends with.
        waitUntil(() -> days.getCount() == 2 && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        Album today = (Album) days.getItem(0);
        // The new row sits at index 0 and carries today's date from DateUtils.currentTime, so the
        // list runs newest first.
        assertEquals(DateUtils.currentTime(), today.getUpdateTime());
        String[] keys = today.getImagePath().split(";");
        assertEquals(2, keys.length);
        // The stamp has one "2_" per uploaded photo, so two photos give 2_2_.
        assertEquals("2_2_", today.getStamp());
        // The shared static selection is emptied once the upload completes.
        assertTrue(Bimp.tempSelectBitmap.isEmpty());
        // Summing the hashes compares the two files whichever key holds which image, since the
        // order of the keys is not asserted.
        assertEquals(Arrays.hashCode(bytes(a)) + Arrays.hashCode(bytes(b)),
                Arrays.hashCode(server.file(keys[0])) + Arrays.hashCode(server.file(keys[1])));
    }

    @Test
    public void aCameraPhotoIsUploaded() throws Exception {
        // External storage must be mounted, because the album writes its capture file under
        // schoolpicture on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BabyAlbumActivity album = Robolectric.setupActivity(BabyAlbumActivity.class);
        album.findViewById(R.id.upLoad).performClick();
        popupButton(R.id.item_popupwindows_camera).performClick();
        Intent capture = shadowOf(album).getNextStartedActivity();
        // The album has already created the output file before starting capture; listFiles()[0]
        // assumes it is the only file in that folder.
        File shot = new File(Environment.getExternalStorageDirectory(), "schoolpicture").listFiles()[0];
        // Real PNG bytes are written into that file, doing the camera's part.
        Files.copy(png("shot.png", Color.YELLOW).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A RESULT_OK with null data is delivered for the capture intent, so the app must upload
        // the file it made itself.
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil(() -> albums(album).getCount() == 1);
        // The server's file is looked up by the url key the favorites row records, and must match
        // the shot byte for byte.
        assertArrayEquals(bytes(shot), server.file(server.rows("favorites").get(0).getString("url")));
    }

    @Test
    public void theUploadChainStopsAtTheFirstFailure() throws Exception {
        BabyAlbumActivity album = Robolectric.setupActivity(BabyAlbumActivity.class);
        // The middle path does not exist, so the batch has a good image, a failing one, and a good
        // one after it.
        for (String path : new String[]{png("1.png", Color.RED).getPath(), "/nowhere/2.png", png("3.png", Color.BLUE).getPath()}) {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            Bimp.tempSelectBitmap.add(item);
        }
        album.startUpload(Bimp.tempSelectBitmap);
        waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the sleep and one more idle give any later upload time to land,
        // so the count below shows the third image was never sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first image made a favorites row.
        assertEquals(1, server.rows("favorites").size());
        // The selection is cleared after a failure too.
        assertTrue(Bimp.tempSelectBitmap.isEmpty());

        ImageItem next = new ImageItem(); // the next batch starts at its first image
        next.setImagePath(png("4.png", Color.GREEN).getPath());
        Bimp.tempSelectBitmap.add(next);
        album.startUpload(Bimp.tempSelectBitmap);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Two rows in all: the first batch's one plus this one.
        assertEquals(2, server.rows("favorites").size());

        // The token endpoint now refuses with status 500, so this batch fails before any file is
        // sent.
        server.api("/api/uploadPictureToken", params -> {
            throw new StubServer.Refusal(500, "忙");
        });
        // The same item is added again, because the previous upload emptied the list.
        Bimp.tempSelectBitmap.add(next);
        album.startUpload(Bimp.tempSelectBitmap);
        waitUntil(() -> "请求Token失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
        // A token failure empties the selection as well.
        assertTrue(Bimp.tempSelectBitmap.isEmpty());
    }

    @Test
    public void aCachedPhotoWithoutATimeIsLeftOut() throws Exception {
        // A server photo with a time gives one day row; the cached row saved below has no insert
        // time.
        albumPhoto(server, png("new.png", Color.RED), "new.png", "2016-03-01 08:00:00");
        AppUserfavorites untimed = new AppUserfavorites();
        untimed.setUuId("x1");
        untimed.setUrl("x.png");
        untimed.setContent("");
        SQLiteUtils.saveAppUserfavorites(Arrays.asList(untimed));
        BabyAlbumActivity album = Robolectric.setupActivity(BabyAlbumActivity.class);
        // Only one row: the cached favourite without a time forms no day of its own.
        waitUntil(() -> albums(album).getCount() == 1);
        assertEquals("2016-03-01", ((Album) albums(album).getItem(0)).getUpdateTime());
    }

    @Test
    public void loadMoreAppendsOlderPhotosInMemoryOnly() throws Exception {
        // The stored babyAlbum time falls between the two photos' times, so the first fetch shows
        // only the 2016 photo and load-more brings the 2015 one.
        AppContext.saveSharedPreferences("babyAlbum", "2016-01-01 00:00:00");
        albumPhoto(server, png("new.png", Color.RED), "new.png", "2016-03-01 08:00:00");
        JSONObject older = albumPhoto(server, png("older.png", Color.BLUE), "older.png", "2015-06-01 08:00:00");
        BabyAlbumActivity album = Robolectric.setupActivity(BabyAlbumActivity.class);
        waitUntil(() -> albums(album).getCount() == 1);
        album.onLoadMore();
        // The load-more fetch runs only after its 2.5 s delay, which advancing the looper clock
        // lets pass.
        ImagesFixtures.after2500ms();
        waitUntil(() -> albums(album).getCount() == 2);
        assertEquals("2015-06-01", ((Album) albums(album).getItem(1)).getUpdateTime());
        // The older photo is shown but is not written to the local SQLite cache.
        assertTrue(SQLiteUtils.isExistAppUserfavoritesById(older.getString("uuId")).isEmpty());
    }
}
