/*
 * Each test writes through one store and reads back through the same class. CacheUtils round-trips
 * an object by key, and QiniuTokenUtils builds a cloud file key. SQLiteUtils is checked on news
 * kept per section, replies, favourites and pickups. The news and pickup helpers fill only the
 * fields those checks read. The batch test checks that a failure in mid-save leaves no rows and no
 * open transaction.
 */
package com.jalvario.schoolinhand.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.jalvario.schoolinhand.domain.AppChildrenPackUp;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.domain.AppReply;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.AppUserfavorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local stores CacheUtils, SQLiteUtils and QiniuTokenUtils, and the rules SQLiteUtils keeps. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    /**
     * Builds a row whose update time equals its insert time and whose read flag is set; the flag
     * lets the test see that saving does not keep it.
     */
    private static AppNews news(String uuid, String insertTime, String author) {
        AppNews news = new AppNews();
        news.setUuid(uuid);
        news.setTitle("标题" + uuid);
        news.setInsertTime(insertTime);
        news.setUpdateTime(insertTime);
        news.setAuthor(author);
        news.setReaded(true);
        return news;
    }

    @Test
    public void cacheUtilsKeepsAnObjectAcrossReads() {
        Context context = RuntimeEnvironment.getApplication();
        AppUser user = new AppUser();
        user.setName("王芳");
        assertTrue(CacheUtils.saveObject(context, user, "user"));
        assertEquals("王芳", ((AppUser) CacheUtils.readObject(context, "user")).getName());
        // An unknown key reads back as null rather than throwing.
        assertNull(CacheUtils.readObject(context, "missing"));
    }

    @Test
    public void qiniuKeyJoinsScopeAndName() {
        String key = QiniuTokenUtils.makeCloudFileKey(QiniuTokenUtils.headScope, QiniuTokenUtils.makeCloudFileName());
        // The key is the scope folder, then a 36-character name of lowercase hex digits and
        // dashes, then .jpg.
        assertTrue(key.matches("headpic/[0-9a-f-]{36}\\.jpg"));
    }

    @Test
    public void newsOfASectionComeNewestFirstAndAKnownRowIsKept() {
        // n1 and n2 go into 最新. Then n1 goes into 最新 again with a new title, and n1 once more into
        // 通知.
        SQLiteUtils.saveAppNews(Arrays.asList(news("n1", "2015-03-01 08:00:00", "u1"), news("n2", "2015-03-02 08:00:00", "u2")), "最新");
        AppNews again = news("n1", "2015-03-01 08:00:00", "u1");
        again.setTitle("改过的标题");
        SQLiteUtils.saveAppNews(Arrays.asList(again), "最新");
        SQLiteUtils.saveAppNews(Arrays.asList(news("n1", "2015-03-01 08:00:00", "u1")), "通知");

        List<AppNews> latest = SQLiteUtils.getAppNews("最新");
        // Re-saving n1 in 最新 added no row and kept the first title. n2, inserted a day later,
        // comes first.
        assertEquals(2, latest.size());
        assertEquals("n2", latest.get(0).getUuid());
        assertEquals("标题n1", latest.get(1).getTitle());
        // Saved with readed true, the row reads back as unread.
        assertFalse(latest.get(1).isReaded());
        // The same uuid under another section gets a row of its own.
        assertEquals(1, SQLiteUtils.getAppNews("通知").size());

        // Both updates act by uuid across sections: the read mark shows on the 通知 row and the view
        // count on the 最新 row.
        SQLiteUtils.appNewsReader("n1");
        SQLiteUtils.updateAppNewsViewCount("n1", 5);
        assertTrue(SQLiteUtils.getAppNews("通知").get(0).isReaded());
        assertEquals(5, SQLiteUtils.getAppNews("最新").get(1).getViewCount());

        // The test only checks that n2 stays at the head of 最新 after refredelete.
        SQLiteUtils.refredelete("最新", 1);
        assertEquals("n2", SQLiteUtils.getAppNews("最新").get(0).getUuid());
        // Deleting by uuid removes n1 from 通知 as well.
        SQLiteUtils.deleteAppnews("n1");
        assertEquals(0, SQLiteUtils.getAppNews("通知").size());
    }

    @Test
    public void aFailingBatchSavesNothing() {
        List<AppNews> batch = new ArrayList<AppNews>(Arrays.asList(null, news("n1", "2015-03-01 08:00:00", "u1")));
        try {
            SQLiteUtils.saveAppNews(batch, "最新");
        } catch (NullPointerException expected) {
            // the list is walked backwards: n1 is inserted, then the null row fails and the batch rolls back
        }
        // Nothing from the batch is left, and endTransaction ran despite the exception.
        assertEquals(0, SQLiteUtils.getAppNews("最新").size());
        assertFalse(ActiveAndroid.getDatabase().inTransaction());
    }

    @Test
    public void repliesAndFavouritesAreKeptOnceAndFilteredByUser() {
        AppReply reply = new AppReply();
        reply.setUuid("r1");
        reply.setTopicId("n1");
        reply.setInsertTime("2015-03-01 08:00:00");
        SQLiteUtils.saveAppReply(Arrays.asList(reply));
        // Saving the same reply twice keeps one row for topic n1.
        SQLiteUtils.saveAppReply(Arrays.asList(reply));
        assertEquals(1, SQLiteUtils.getAllAppReplyByTopId("n1").size());

        AppUserfavorites mine = new AppUserfavorites();
        mine.setUuId("f1");
        mine.setUserId("u1");
        mine.setUrl("a.jpg");
        AppUserfavorites theirs = new AppUserfavorites();
        theirs.setUuId("f2");
        theirs.setUserId("u2");
        theirs.setUrl("a.jpg");
        SQLiteUtils.saveAppUserfavorites(Arrays.asList(mine, theirs));
        // Both favourites share a.jpg; deleting by user and url removes only u1's.
        SQLiteUtils.deleteAppUserfavoritesBuurl("u1", "a.jpg");
        List<AppUserfavorites> left = SQLiteUtils.getAllAppUserfavorites();
        assertEquals(1, left.size());
        assertEquals("u2", left.get(0).getUserId());
        SQLiteUtils.deleteAppUserfavoritesByuuid("u2", "f2");
        assertEquals(0, SQLiteUtils.getAllAppUserfavorites().size());
    }

    @Test
    public void temporaryPickupsShowOnlyOnTheirDay() {
        ArrayList<AppChildrenPackUp> list = new ArrayList<AppChildrenPackUp>();
        // p1 has type 0 and a past end, and is shown. p2 has type 1 and ends late today, and is
        // shown. p3 has type 1 and a past end, and is hidden.
        list.add(pickup("p1", 0, "2015-01-01 23:59:59"));
        list.add(pickup("p2", 1, DateUtils.currentTime() + " 23:59:59"));
        list.add(pickup("p3", 1, "2015-01-01 23:59:59"));
        SQLiteUtils.saveShuttle(list);
        List<AppChildrenPackUp> shown = SQLiteUtils.getAllAppChildrenPackUp();
        assertEquals(2, shown.size());
        assertEquals("p1", shown.get(0).getUuid());
        assertEquals("p2", shown.get(1).getUuid());

        SQLiteUtils.deletAppChildrenPackUpById("p1");
        assertEquals(1, SQLiteUtils.getAllAppChildrenPackUp().size());
        // deleteAllData empties the pickup table too.
        SQLiteUtils.deleteAllData();
        assertEquals(0, SQLiteUtils.getAllAppChildrenPackUp().size());
    }

    private static AppChildrenPackUp pickup(String uuid, int type, String endTime) {
        AppChildrenPackUp p = new AppChildrenPackUp();
        p.setUuid(uuid);
        p.setName("接送人" + uuid);
        p.setType(type);
        p.setEndTime(endTime);
        return p;
    }
}
