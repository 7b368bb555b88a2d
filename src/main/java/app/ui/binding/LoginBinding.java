/*
 * Base type for a two-page login layout. It exposes the pager, the MSISDN, email and code inputs,
 * the newsletter and terms radio groups, the resend and terms texts, and two nested bindings, one
 * for a toolbar and one for a button. It also holds the form-enabled flag, page index, code state
 * and click listener. The subclass's setters store these, and its executeBindings turns them into
 * visibility, enabled state and listeners. inflate inflates the named layout resource through
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.saeed.finiteflow.lib.FinitePagerContainer;

import app.status.StatusCode;
import gr.selmetix.mobilebroadband.view.AnimatedTextView;
import gr.selmetix.mobilebroadband.view.CustomEditText;

import info.hoang8f.android.segmented.SegmentedGroup;

public abstract class LoginBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE = 0;
    @NonNull
    public final LinearLayout firstPageLayout;
    @NonNull
    public final ViewPager2 pager;
    @NonNull
    public final ButtonBinding buttonBinding;
    @NonNull
    public final CustomEditText codeInput;
    @NonNull
    public final CustomEditText emailInput;
    @NonNull
    public final RelativeLayout secondPageLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final CustomEditText msisdnInput;
    @NonNull
    public final RadioButton newsletterOff;
    @NonNull
    public final RadioButton newsletterOn;
    @NonNull
    public final LinearLayout newsletterLayout;
    @NonNull
    public final SegmentedGroup newsletterGroup;
    @NonNull
    public final PercentRelativeLayout contentLayout;
    @NonNull
    public final FinitePagerContainer pagerContainer;
    @NonNull
    public final TextView resendText;
    @NonNull
    public final LinearLayout termsLayout;
    @NonNull
    public final RadioButton termsOff;
    @NonNull
    public final RadioButton termsOn;
    @NonNull
    public final SegmentedGroup termsGroup;
    @NonNull
    public final TextView termsText;
    @NonNull
    public final ToolbarBinding toolbarBinding;
    /**
     * Read by the subclass's executeBindings, where the inputs are enabled when this is false.
     */
    public boolean formEnabled;
    /**
     * A value above zero shows the first page layout and hides the second; zero or less does the
     * opposite.
     */
    public int pageIndex;
    /**
     * Only CODE shows the code input and the resend text, while both CODE and CODE_INIT show the
     * content layout.
     */
    public StatusCode codeState;
    public View.OnClickListener clickListener;
    /**
     * The constructor also takes the header layout, header title, image view and OTP info text but
     * stores none of them; of the header views only headerToolbar is kept, under the name toolbar.
     */
    public LoginBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout firstPageLayout, ViewPager2 pager, ButtonBinding buttonBinding
        , CustomEditText codeInput, CustomEditText emailInput, RelativeLayout secondPageLayout
        , RelativeLayout headerL, Toolbar headerToolbar, AnimatedTextView headerViewTitle
        , ImageView imageIV, CustomEditText msisdnInput, RadioButton newsletterOff, RadioButton newsletterOn
        , LinearLayout newsletterLayout, SegmentedGroup newsletterGroup, TextView otpInfoTV
        , PercentRelativeLayout contentLayout, FinitePagerContainer pagerContainer
        , TextView resendText, LinearLayout termsLayout, RadioButton termsOff, RadioButton termsOn
        , SegmentedGroup termsGroup, TextView termsText, ToolbarBinding toolbarBinding) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstPageLayout = firstPageLayout;
        this.pager = pager;
        this.buttonBinding = buttonBinding;
        this.codeInput = codeInput;
        this.emailInput = emailInput;
        this.secondPageLayout = secondPageLayout;
        this.toolbar = headerToolbar;
        this.msisdnInput = msisdnInput;
        this.newsletterOff = newsletterOff;
        this.newsletterOn = newsletterOn;
        this.newsletterLayout = newsletterLayout;
        this.newsletterGroup = newsletterGroup;
        this.contentLayout = contentLayout;
        this.pagerContainer = pagerContainer;
        this.resendText = resendText;
        this.termsLayout = termsLayout;
        this.termsOff = termsOff;
        this.termsOn = termsOn;
        this.termsGroup = termsGroup;
        this.termsText = termsText;
        this.toolbarBinding = toolbarBinding;
    }

    /**
     * The subclass implements each of these setters by storing the value, marking a dirty bit and
     * requesting a rebind.
     */
    public abstract void setFormEnabled(boolean formEnabled);

    public abstract void setPageIndex(int pageIndex);

    public abstract void setCodeState(@Nullable StatusCode codeState);

    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    public static LoginBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.f_login, parent, attachToParent, null);
    }
}
