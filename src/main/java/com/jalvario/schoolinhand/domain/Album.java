/*
 * Serializable holder for one album entry, with an image path, text, a stamp, a uuid and insert
 * and update times, all kept as strings.
 */
package com.jalvario.schoolinhand.domain;

import java.io.Serializable;

/** 相册中的一天 */
public class Album implements Serializable {
    /**
     * A fixed version, so objects serialized earlier stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String updateTime;
    private String imagePath;
    private String insertTime;
    /**
     * A String with the entry's text; it has no relation to Android's Context.
     */
    private String context;
    private String stamp;
    private String uuid;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
