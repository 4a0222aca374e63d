/*
 * Plain serializable holder pairing a section's uuid with its display name; it has only getters
 * and setters and does no checks.
 */
package com.jalvario.schoolinhand.modules.news;

import java.io.Serializable;

/** 新闻板块 */
public class AppSections implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    private String name;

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
}
