/*
 * ActiveAndroid model for a cached news item in the AppNews table. AppContext.getNews reads items
 * per section, and AppContext.deleteCacheUpdate deletes all of them. Besides the server content,
 * each item carries local reading state in readed, lastReadeTime and viewCount. The image field
 * holds several image keys joined by semicolons, so readers must split it.
 */
package com.jalvario.schoolinhand.domain;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import java.io.Serializable;

/** 新闻，image 为以 ; 连接的图片key */
@Table(name = "AppNews")
public class AppNews extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Column names are used exactly as written here, in mixed case such as Uuid and SectionName;
     * renaming one changes the table schema.
     */
    @Column(name = "Uuid")
    private String uuid;
    @Column(name = "SectionName")
    private String sectionName;
    @Column(name = "sectionId")
    private String sectionId;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "author")
    private String author;
    @Column(name = "authorName")
    private String authorName;
    /**
     * Example: "a;b" holds two keys, a and b.
     */
    @Column(name = "image")
    private String image;
    @Column(name = "url")
    private String url;
    /**
     * Times are strings, so any sort on these columns compares text.
     */
    @Column(name = "insertTime")
    private String insertTime;
    @Column(name = "updateTime")
    private String updateTime;
    /**
     * A local reading flag kept on the device alongside the server fields.
     */
    @Column(name = "readed")
    private boolean readed;
    @Column(name = "lastReadeTime")
    private String lastReadeTime;
    /**
     * Starts at 0 for a newly created object.
     */
    @Column(name = "viewCount")
    private int viewCount;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getLastReadeTime() {
        return lastReadeTime;
    }

    public void setLastReadeTime(String lastReadeTime) {
        this.lastReadeTime = lastReadeTime;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
