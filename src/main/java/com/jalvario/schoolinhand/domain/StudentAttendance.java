/*
 * Plain serializable record of one attendance event with an image reference, an operation time and
 * an in/out type, all kept as raw strings with no parsing or validation.
 */
package com.jalvario.schoolinhand.domain;

import java.io.Serializable;

/** 孩子的一条考勤记录 */
public class StudentAttendance implements Serializable {
    private static final long serialVersionUID = 1L;

    private String image;
    private String operateTime;
    private String inOutType;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public String getInOutType() {
        return inOutType;
    }

    public void setInOutType(String inOutType) {
        this.inOutType = inOutType;
    }
}
