/*
 * Stores the view and child-binding references that a concrete binding passes in, so callers reach
 * the pager, bottom sheet, close button and account settings through typed final fields. Setting
 * the click listener is left to that concrete binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.saeed.finiteflow.lib.FinitePagerContainer;

/**
 * Abstract base for a layout with an account settings binding and a ViewPager2 held inside a
 * FinitePagerContainer.
 */
public abstract class FinitePagerBinding extends ViewDataBinding {

    public final AccountSettingsBinding accountSettings;

    public final ViewPager2 pager;

    public final FrameLayout backgroundLayout;

    public final View bottomSheet;

    public final PercentRelativeLayout percentLayout;

    public final ImageView closeButton;

    public final FinitePagerContainer finitePager;

    public final TextView title;

    /**
     * Public and not assigned in this class, so it stays null until a subclass or caller sets it.
     */
    public View.OnClickListener clickListener;

    /**
     * fieldId goes unchanged to ViewDataBinding, and the final fields are set once here and never
     * reassigned.
     */
    public FinitePagerBinding(Object component, View root, int fieldId, AccountSettingsBinding accountSettings, ViewPager2 pager, FrameLayout backgroundLayout, View bottomSheet, PercentRelativeLayout percentLayout, ImageView closeButton, RelativeLayout relativeLayout, ImageView imageView, FinitePagerContainer finitePager, TextView title, PercentRelativeLayout percentRelativeLayout) {
        super(component, root, fieldId);
        this.accountSettings = accountSettings;
        this.pager = pager;
        this.backgroundLayout = backgroundLayout;
        this.bottomSheet = bottomSheet;
        this.percentLayout = percentLayout;
        this.closeButton = closeButton;
        this.finitePager = finitePager;
        this.title = title;
    }

    /**
     * Each concrete binding decides how the listener reaches its views.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);
}
