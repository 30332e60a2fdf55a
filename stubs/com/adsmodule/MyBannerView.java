/*
 * Stand-in for the com.adsmodule banner view, an in-house ads module that no registry serves. Written
 * from this app's calls (the banner in the editor and frame layouts; only the view itself is used).
 * Plain stand-in: an empty FrameLayout; it shows no ad.
 */
package com.adsmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyBannerView extends FrameLayout {
    public MyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
