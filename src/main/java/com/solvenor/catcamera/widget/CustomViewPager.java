/*
 * Adds no behaviour: both constructors pass straight to ViewPager, and the two-argument one lets
 * the layout inflater create it from XML attributes.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of PreviewImageActivity (layout activity_preview_image), holding one zoomable photo per
 * page.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
