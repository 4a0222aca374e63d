/*
 * Serializable child record holding a uuid, a name, an integer gender and the relationship to the
 * user, cached as a list by AppContext.saveChild.
 */
package com.jalvario.schoolinhand.domain;

import java.io.Serializable;

/** 孩子 */
public class AppChild implements Serializable {
    /**
     * Changing this value makes child lists serialized with the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String uuid;
    private String name;
    private int gender;
    private String relationShip;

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }
}
