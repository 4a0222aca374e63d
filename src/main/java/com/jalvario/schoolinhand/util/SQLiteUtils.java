/*
 * Wraps ActiveAndroid queries that cache news, replies, favorites and pickup card records in the
 * local SQLite database. Each batch save runs in one transaction, walks the list from the last
 * element to the first, and inserts only items whose id is not already stored, so repeated
 * downloads do not create duplicates. The other methods read rows in a fixed order, update or
 * delete them by id, and deleteAllData clears all four tables.
 */
package com.jalvario.schoolinhand.util;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.jalvario.schoolinhand.domain.AppChildrenPackUp;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.domain.AppReply;
import com.jalvario.schoolinhand.domain.AppUserfavorites;

import java.util.ArrayList;
import java.util.List;

public class SQLiteUtils {
    /**
     * 保存AppNews
     */
    public static void saveAppNews(List<AppNews> appNewses, String sectionsName) {

        // A null or empty list skips the transaction entirely.
        if (appNewses != null && appNewses.size() > 0) {
            ActiveAndroid.beginTransaction();
            try {
                for (int i = appNewses.size() - 1; i >= 0; i--) {
                    AppNews appNew = appNewses.get(i);
                    // Duplicates are judged per section, so the same Uuid can be stored once for
                    // each SectionName. The lookup runs inside the open transaction, so it also
                    // sees rows saved earlier in this loop. For a list [A, B, A2] where A2 shares
                    // A's Uuid, A2 is saved first and A is skipped.
                    List<AppNews> list = new Select().from(AppNews.class).where("Uuid=? and SectionName=?", appNew.getUuid(), sectionsName).execute();
                    if (list.size() <= 0) {
                        // New rows start unread, are tagged with the section, and are stamped with
                        // the current time in milliseconds as a string.
                        appNew.setReaded(false);
                        appNew.setSectionName(sectionsName);
                        appNew.setLastReadeTime("" + System.currentTimeMillis());
                        appNew.save();
                    }
                }
                // If an exception prevents this call, endTransaction in the finally block rolls
                // back every row saved so far, so no partial batch remains.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public static void updateAppNewsViewCount(String topicId,int count){
        // Matches by Uuid only, so the count is written to the item's row in every section.
        List<AppNews> list=new Select().from(AppNews.class).where("Uuid=?",topicId).execute();
        for (AppNews appNews:list){
            appNews.setViewCount(count);
            appNews.save();
        }
    }

    public static List<AppNews> getAppNews(String sectionsName) {
        // Rows inserted most recently come first.
        return new Select().from(AppNews.class).where("SectionName=?", sectionsName).orderBy("insertTime DESC").execute();
    }

    public static void refredelete(String sectionsName, int size) {
        // Removes the size rows of the section with the earliest updateTime. Both log lines report
        // the same count, before and after deletion.
        List<AppNews> oldest = new Select().from(AppNews.class).where("SectionName=?", sectionsName).orderBy("updateTime ASC").limit(size).offset(0).execute();
        L.i(sectionsName + "要删除的数据：" + oldest.size());
        for (AppNews ap : oldest) {
            ap.delete();
        }
        L.i("删除成功：" + oldest.size());
    }

    public static void deleteAppnews(String uuid, String sectionName) {
        // Removes the item from one section only, while the overload below removes it from every
        // section.
        new Delete().from(AppNews.class).where("Uuid=? and SectionName=?", uuid, sectionName).execute();
    }

    /**
     * 根据uuid删除所有数据
     * @param uuid
     */
    public static void deleteAppnews(String uuid) {
        new Delete().from(AppNews.class).where("Uuid=?", uuid).execute();
    }

    public static void appNewsReader(String uuid) {
        // Marks the item read in every section it was saved under.
        List<AppNews> rows = new Select().from(AppNews.class).where("Uuid=?", uuid).execute();
        for (AppNews ap : rows) {
            ap.setReaded(true);
            ap.save();
        }
    }

    /**
     * 保存Reply
     *
     * @param list
     */
    public static void saveAppReply(List<AppReply> list) {

        if (list != null && list.size() > 0) {
            ActiveAndroid.beginTransaction();
            try {
                for (int i = list.size() - 1; i >= 0; i--) {
                    AppReply appReply = list.get(i);
                    /**
                     * 判断是否存在
                     */
                    if (isExistDiscussByReplyId(appReply.getUuid()).size() <= 0) {
                        appReply.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * 获取该topid 所有回复
     *
     * @param topicId
     * @return
     */
    public static List<AppReply> getAllAppReplyByTopId(String topicId) {
        return new Select().from(AppReply.class).where("topicId=?", topicId).orderBy("insertTime DESC").execute();
    }

    /**
     * 判断数据是否存在
     */
    public static List<AppReply> isExistDiscussByReplyId(String uuId) {
        return new Select().from(AppReply.class).where("uuid=?", uuId).execute();
    }

    /**
     * 保存收藏
     */
    public static void saveAppUserfavorites(List<AppUserfavorites> list) {
        if (list != null && list.size() > 0) {
            ActiveAndroid.beginTransaction();
            try {
                for (int i = list.size() - 1; i >= 0; i--) {
                    AppUserfavorites appUserfavorites = list.get(i);
                    // Favorites are likewise deduplicated by uuId alone, with no userId in the
                    // check.
                    if (isExistAppUserfavoritesById(appUserfavorites.getUuId()).size() <= 0) {
                        appUserfavorites.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public static List<AppUserfavorites> isExistAppUserfavoritesById(String uuId) {
        return new Select().from(AppUserfavorites.class).where("uuId=?", uuId).execute();
    }

    public static List<AppUserfavorites> getAllAppUserfavorites() {
        // Returns the favorites of every user, newest first, because no userId filter is applied.
        return new Select().from(AppUserfavorites.class).orderBy("insertTime DESC").execute();
    }

    /**
     * 删除该用户该条收藏
     */
    public static void deleteAppUserfavoritesBuurl(String userId, String url) {
        // Both deletes require the userId to match, so another user's entry with the same url or
        // uuId stays.
        new Delete().from(AppUserfavorites.class).where("userId=? and url=?", userId, url).execute();
    }

    /**
     * 删除该用户该条收藏
     */
    public static void deleteAppUserfavoritesByuuid(String userId, String uuid) {
        new Delete().from(AppUserfavorites.class).where("userId=? and uuId=?", userId, uuid).execute();
    }

    /**
     * 保存接送卡信息
     */

    public static void saveShuttle(ArrayList<AppChildrenPackUp> list) {
        if (list != null && list.size() > 0) {
            ActiveAndroid.beginTransaction();
            try {
                for (int i = list.size() - 1; i >= 0; i--) {
                    AppChildrenPackUp p = list.get(i);
                    if (isExistAppChildrenPackUpById(p.getUuid()).size() <= 0) {
                        p.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public static List<AppChildrenPackUp> isExistAppChildrenPackUpById(String uuId) {
        return new Select().from(AppChildrenPackUp.class).where("uuId=?", uuId).execute();
    }

    public static List<AppChildrenPackUp> getAllAppChildrenPackUp() {
        // Permanent cards (type "0") are always returned. Temporary cards (type "1") are returned
        // only when endTime contains the current time string from DateUtils.currentTime, which is
        // spliced into the LIKE pattern. Permanent cards come first in the combined list.
        String time=DateUtils.currentTime();
        List<AppChildrenPackUp> list=new ArrayList<AppChildrenPackUp>();
        List<AppChildrenPackUp> commonList=new Select().from(AppChildrenPackUp.class).where("type=?", "0").execute();
        List<AppChildrenPackUp> temporaryList=new Select().from(AppChildrenPackUp.class).where("type=? and endTime like '%"+ time+"%'", "1").execute();
        list.addAll(commonList);
        list.addAll(temporaryList);
        return list;
    }

    public static void deletAppChildrenPackUpById(String uuid){
        new Delete().from(AppChildrenPackUp.class).where("uuid=?",uuid).execute();
    }

    /**
     * 删除所有数据
     */
    public static void deleteAllData() {
        // Each table is cleared by a separate statement, with no transaction started here, in the
        // order news, replies, favorites, pickup cards.
        new Delete().from(AppNews.class).execute();
        new Delete().from(AppReply.class).execute();
        new Delete().from(AppUserfavorites.class).execute();
        new Delete().from(AppChildrenPackUp.class).execute();
    }


}
