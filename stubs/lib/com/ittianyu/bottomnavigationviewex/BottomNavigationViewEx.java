// Stand-in for BottomNavigationViewEx (com.ittianyu, not served): Material's BottomNavigationView
// with the extra setters the home screen calls, done through the public Material API and the
// item views' own label TextViews.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /** Shifting items move sideways when selected. */
    public void enableItemShiftingMode(boolean enabled) {
        setItemHorizontalTranslationEnabled(enabled);
    }

    /** Shifting mode shows the label of the selected item only. */
    public void enableShiftingMode(boolean enabled) {
        setLabelVisibilityMode(enabled ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableAnimation(boolean enabled) {
        if (!enabled) {
            setItemHorizontalTranslationEnabled(false);
        }
    }

    public void setTypeface(Typeface typeface) {
        for (TextView label : labels(this, new java.util.ArrayList<>())) {
            label.setTypeface(typeface);
        }
    }

    /** Label size in sp, the same for the selected and the other items. */
    public void setTextSize(float sp) {
        for (TextView label : labels(this, new java.util.ArrayList<>())) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /** Icon size in dp. */
    public void setIconSize(int widthDp, int heightDp) {
        setItemIconSize(Math.round(Math.max(widthDp, heightDp) * getResources().getDisplayMetrics().density));
    }

    /** Height of the item row in px. */
    public void setItemHeight(int height) {
        View menuView = getChildAt(0);
        if (menuView != null) {
            ViewGroup.LayoutParams params = menuView.getLayoutParams();
            params.height = height;
            menuView.setLayoutParams(params);
        }
    }

    private static java.util.List<TextView> labels(View view, java.util.List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                labels(group.getChildAt(i), found);
            }
        }
        return found;
    }
}
