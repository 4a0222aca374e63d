/*
 * ActiveAndroid model for a favourite entry, stored in the AppUserfavorites table; the class
 * comment also gives baby album photos as a use. Each entry records its owner, the item's url and
 * text, when it was shot and when it was inserted, a stamp and a string type.
 */
package com.jalvario.schoolinhand.domain;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import java.io.Serializable;

/** 收藏(及宝宝相册的照片) */
@Table(name = "AppUserfavorites")
public class AppUserfavorites extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The column is spelled uuId, unlike the Uuid and uuid columns of the other models, so queries
     * must use this spelling.
     */
    @Column(name = "uuId")
    private String uuId;
    @Column(name = "userId")
    private String userId;
    @Column(name = "url")
    private String url;
    @Column(name = "content")
    private String content;
    /**
     * Shooting time is kept apart from insert time, so a photo can carry both when it was taken
     * and when it was saved.
     */
    @Column(name = "shootingTime")
    private String shootingTime;
    @Column(name = "insertTime")
    private String insertTime;
    @Column(name = "stamp")
    private String stamp;
    /**
     * Type is a String here, while the other models keep their type fields as int.
     */
    @Column(name = "type")
    private String type;

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShootingTime() {
        return shootingTime;
    }

    public void setShootingTime(String shootingTime) {
        this.shootingTime = shootingTime;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
