package com.alsavo.ui.slide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of an image slideshow.
 */
public class DDSlideViewPager extends ViewPager {

    public DDSlideViewPager(Context context) {
        super(context);
    }

    public DDSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
