/*
 * Plain serializable holder for one attendance group, with a type code, display name, person and
 * org ids, and a list of per-day attendance strings; it has only getters and setters and does no
 * checks.
 */
package com.jalvario.schoolinhand.domain;

import java.io.Serializable;
import java.util.List;

/** 考勤分组：type 1 孩子，2 班级；dayInfos 每天一条 */
public class CheckInGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String name;
    private String personId;
    private String orgId;
    /**
     * Stored as given with no copy, so callers share the list; CalendarCard reads the same per-day
     * strings from an array where entry i is day i+1.
     */
    private List<String> dayInfos;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public List<String> getDayInfos() {
        return dayInfos;
    }

    public void setDayInfos(List<String> dayInfos) {
        this.dayInfos = dayInfos;
    }
}
