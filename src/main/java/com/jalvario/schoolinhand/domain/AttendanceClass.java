/*
 * Serializable row of class attendance holding a child's id, the name and the two times, all as
 * strings.
 */
package com.jalvario.schoolinhand.domain;

import java.io.Serializable;

/** 班级考勤中的一个孩子：入园与离园时间 */
public class AttendanceClass implements Serializable {
    /**
     * A fixed version, so serialized rows stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Times are plain strings, and no format is checked here.
     */
    private String ru_time;
    private String chu_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRu_time() {
        return ru_time;
    }

    public void setRu_time(String ru_time) {
        this.ru_time = ru_time;
    }

    public String getChu_time() {
        return chu_time;
    }

    public void setChu_time(String chu_time) {
        this.chu_time = chu_time;
    }
}
