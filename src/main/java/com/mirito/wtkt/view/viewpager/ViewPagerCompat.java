/*
 * Adds nothing to ViewPager; it has only the two-argument constructor, which layout inflation
 * uses.
 */
package com.mirito.wtkt.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 标签页下面的 ViewPager
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
