/*
 * Serializable profile of the logged-in user, parsed from the login result and cached by
 * AppContext.saveAppUser. Its uuid is sent as userId when children and sections are fetched. Every
 * other field is a profile value kept as a string, except the integer gender.
 */
package com.jalvario.schoolinhand.domain;

import java.io.Serializable;

/** 用户 */
public class AppUser implements Serializable {
    /**
     * Changing this value makes a user cached with the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Id sent as userId when children and sections are requested.
     */
    private String uuid;
    private String name;
    private String nickName;
    private String phone1;
    private int gender;
    private String portrait;
    private String address;
    private String email;
    /**
     * Birth date as text; no format is checked.
     */
    private String birth;
    /**
     * Children's names as a single string, separate from the list that AppContext.getChild
     * returns.
     */
    private String childrenName;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getChildrenName() {
        return childrenName;
    }

    public void setChildrenName(String childrenName) {
        this.childrenName = childrenName;
    }
}
