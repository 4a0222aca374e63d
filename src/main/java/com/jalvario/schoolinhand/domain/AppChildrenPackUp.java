/*
 * ActiveAndroid model for a pickup person, mapping each field to a column of the AppChildrenPackUp
 * table; it is also serializable. The type field separates regular from temporary entries, as the
 * class comment gives. startTime and endTime are strings, and no format is enforced here.
 */
package com.jalvario.schoolinhand.domain;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import java.io.Serializable;

/** 接送人：type 0 常用，1 临时 */
@Table(name = "AppChildrenPackUp")
public class AppChildrenPackUp extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The server-side id is a plain column, separate from the row id that ActiveAndroid's Model
     * manages.
     */
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "name")
    private String name;
    @Column(name = "portrait")
    private String portrait;
    @Column(name = "phone")
    private String phone;
    @Column(name = "relationShip")
    private String relationShip;
    /**
     * A plain int; nothing here limits it to 0 or 1.
     */
    @Column(name = "type")
    private int type;
    /**
     * Stored as text; no parsing, and no check that start comes before end, happens here.
     */
    @Column(name = "startTime")
    private String startTime;
    @Column(name = "endTime")
    private String endTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
