// Stand-in for com.saeed.finiteflow's FinitePagerContainer (not served by Maven Central): a frame
// around a ViewPager2 that lets the neighbouring pages show beside the current one and hands a
// page transformer to that pager.
package com.saeed.finiteflow.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

public class FinitePagerContainer extends FrameLayout {

    public FinitePagerContainer(Context context) {
        this(context, null);
    }

    public FinitePagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public void setPagerTransformer(ViewPager2.PageTransformer transformer) {
        ViewPager2 pager = findPager(this);
        if (pager != null) {
            pager.setPageTransformer(transformer);
        }
    }

    private static ViewPager2 findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewPager2) {
                return (ViewPager2) child;
            }
            if (child instanceof ViewGroup) {
                ViewPager2 pager = findPager((ViewGroup) child);
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
