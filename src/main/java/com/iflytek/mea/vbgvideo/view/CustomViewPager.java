/*
 * Adds nothing to ViewPager; both constructors pass straight through, and the two-argument one is
 * the one layout inflation uses.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the order screen's two lists, declared in its layout.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
