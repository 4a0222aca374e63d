/*
 * Serializable holder for one selected image's path, with a fixed serialVersionUID, a public field
 * and a setter.
 */
package com.jalvario.schoolinhand.modules.photos.util;

import java.io.Serializable;

/**
 * 选中的一张图片
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
