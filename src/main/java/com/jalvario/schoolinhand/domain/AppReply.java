/*
 * ActiveAndroid model for one reply to a topic, stored in the AppReply table and also
 * serializable. replyType tells a read mark, a like and a comment apart, using the codes in the
 * class comment. User and child names and the portrait are stored as plain strings on the reply
 * itself.
 */
package com.jalvario.schoolinhand.domain;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import java.io.Serializable;

/** 回复：replyType 1 已读，2 点赞，4 评论 */
@Table(name = "AppReply")
public class AppReply extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The server id, a column separate from the row id managed by Model.
     */
    @Column(name = "uuid")
    private String uuid;
    /**
     * Id of the item replied to, stored as a plain string column.
     */
    @Column(name = "topicId")
    private String topicId;
    @Column(name = "userId")
    private String userId;
    @Column(name = "userName")
    private String userName;
    /**
     * The child's name as text, not a link to an AppChild record.
     */
    @Column(name = "childrenName")
    private String childrenName;
    @Column(name = "portrait")
    private String portrait;
    @Column(name = "content")
    private String content;
    /**
     * A plain int; values other than 1, 2 and 4 are accepted here.
     */
    @Column(name = "replyType")
    private int replyType;
    /**
     * A string time, so any sort on this column compares text.
     */
    @Column(name = "insertTime")
    private String insertTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChildrenName() {
        return childrenName;
    }

    public void setChildrenName(String childrenName) {
        this.childrenName = childrenName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReplyType() {
        return replyType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }
}
