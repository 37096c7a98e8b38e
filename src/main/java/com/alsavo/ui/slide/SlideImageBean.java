package com.alsavo.ui.slide;

import java.io.Serializable;

/**
 * One slideshow image.
 */
public class SlideImageBean implements Serializable {
    public String imgurl;

    public SlideImageBean() {
    }
}
