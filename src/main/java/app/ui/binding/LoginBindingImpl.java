/*
 * Binds the login screen's state to its views. Each setter stores a value, ORs a dirty bit into
 * mDirtyFlags, notifies the property and requests a rebind. executeBindings then swaps the flags
 * out under the lock, derives visibility and enabled values from the fields, and writes only the
 * views whose masks hit. It finishes by running the nested toolbar and button bindings. Bits 0x1
 * and 0x2 record changes reported by the button and toolbar includes, 0x4 formEnabled, 0x8
 * pageIndex, 0x20 codeState, 0x40 the click listener and 0x80 a full invalidate; higher bits are
 * set only inside executeBindings.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.saeed.finiteflow.lib.FinitePagerContainer;

import app.status.StatusCode;
import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.view.AnimatedTextView;
import gr.selmetix.mobilebroadband.view.CustomEditText;

import info.hoang8f.android.segmented.SegmentedGroup;

public class LoginBindingImpl extends LoginBinding {

    public static final IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Twenty-six slots: 0 is the root, 1 to 15 are bound views, 16 and 17 are the toolbar and
        // button includes, and 18 to 25 are views found only by id.
        sIncludes = new IncludedLayouts(26);
        sIncludes.setIncludes(2
            , new String[]{"l_toolbar"}
            , new int[]{16}
            , new int[]{R.layout.l_toolbar});
        sIncludes.setIncludes(4
            , new String[]{"l_button"}
            , new int[]{17}
            , new int[]{R.layout.l_button});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerL, 18);
        sViewsWithIds.put(R.id.imageIV, 19);
        sViewsWithIds.put(R.id.header_view_title, 20);
        sViewsWithIds.put(R.id.header_toolbar, 21);
        sViewsWithIds.put(R.id.pager_container, 22);
        sViewsWithIds.put(R.id.otpInfoTV, 23);
        sViewsWithIds.put(R.id.newsletterLL, 24);
        sViewsWithIds.put(R.id.termsLL, 25);
    }

    @NonNull
    public final CoordinatorLayout rootLayout;
    /**
     * Starts at -1 so every bit is set until the constructor's invalidateAll replaces it with
     * 0x80.
     */
    public long mDirtyFlags = -1L;

    public LoginBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }

    // the views are mapped once and handed on to the super constructor
    private LoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 gives field 0 to the button include and field 1 to the toolbar
        // include, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (LinearLayout) bindings[2]
            , (ViewPager2) bindings[3]
            , (ButtonBinding) bindings[17]
            , (CustomEditText) bindings[6]
            , (CustomEditText) bindings[8]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[18]
            , (Toolbar) bindings[21]
            , (AnimatedTextView) bindings[20]
            , (ImageView) bindings[19]
            , (CustomEditText) bindings[5]
            , (RadioButton) bindings[11]
            , (RadioButton) bindings[10]
            , (LinearLayout) bindings[24]
            , (SegmentedGroup) bindings[9]
            , (TextView) bindings[23]
            , (PercentRelativeLayout) bindings[4]
            , (FinitePagerContainer) bindings[22]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[25]
            , (RadioButton) bindings[15]
            , (RadioButton) bindings[14]
            , (SegmentedGroup) bindings[13]
            , (TextView) bindings[12]
            , (ToolbarBinding) bindings[16]
        );
        // Clears the tags that mapBindings used to locate these views, so the tags do not stay on
        // the views.
        this.firstPageLayout.setTag(null);
        this.pager.setTag(null);
        setContainedBinding(this.buttonBinding);
        this.codeInput.setTag(null);
        this.emailInput.setTag(null);
        this.secondPageLayout.setTag(null);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.msisdnInput.setTag(null);
        this.newsletterOff.setTag(null);
        this.newsletterOn.setTag(null);
        this.newsletterGroup.setTag(null);
        this.contentLayout.setTag(null);
        this.resendText.setTag(null);
        this.termsOff.setTag(null);
        this.termsOn.setTag(null);
        this.termsGroup.setTag(null);
        this.termsText.setTag(null);
        setContainedBinding(this.toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting 0x80 alone is enough for a full pass, because every mask in executeBindings
            // includes it, for example 0xa4, 0x88 and 0xc0.
            mDirtyFlags = 0x80L;
        }
        // Both includes are invalidated too, so their own content is rebound when
        // executeBindingsOn runs them.
        toolbarBinding.invalidateAll();
        buttonBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        if (buttonBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 15, 1, 19 and 23 go to the matching setters, id 6 is reported as set without storing
        // anything, and other ids return false. A value of the wrong type makes the cast throw,
        // and a null for id 15 or 1 throws a NullPointerException on unboxing.
        if (15 == variableId) {
            setFormEnabled((boolean) variable);
        } else if (1 == variableId) {
            setPageIndex((int) variable);
        } else if (6 == variableId) {
            // the error variable is accepted but not bound to any view
        } else if (19 == variableId) {
            setCodeState((app.status.StatusCode) variable);
        } else if (23 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFormEnabled(boolean formEnabled) {
        this.formEnabled = formEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setCodeState(@Nullable StatusCode codeState) {
        this.codeState = codeState;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeButtonBinding((ButtonBinding) object, fieldId);
            case 1:
                return onChangeToolbarBinding((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeButtonBinding(ButtonBinding ButtonBinding, int fieldId) {
        // Only a change with field id 0 marks the include dirty. Other ids return false, so no
        // rebind is requested for them.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeToolbarBinding(ToolbarBinding ToolbarBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
        buttonBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        // Kept in a local so every CODE_INIT comparison below uses the same reference.
        StatusCode codeStateInit = StatusCode.CODE_INIT;
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags in one locked block means a setter that runs during
            // this pass sets its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean formEnabled = this.formEnabled;
        int pageIndex = this.pageIndex;
        StatusCode codeState = this.codeState;
        android.view.View.OnClickListener clickListener = this.clickListener;
        boolean formEnabledNot = false;
        boolean pageIndexInt0 = false;
        int firstPageVisibility = 0;
        int secondPageVisibility = 0;
        boolean codeStateIsCode = false;
        boolean codeStateIsInit = false;
        int codeVisibility = 0;
        int contentVisibility = 0;
        boolean msisdnInputEnabled = false;
        // 0xa4 covers a full invalidate, codeState or formEnabled. The negated value feeds both
        // the input enabling and msisdnInputEnabled.
        if ((dirtyFlags & 0xa4L) != 0) {
            formEnabledNot = !formEnabled;
            if ((dirtyFlags & 0xa4L) != 0) {
                if (formEnabledNot) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
        }
        if ((dirtyFlags & 0x88L) != 0) {
            // Example: pageIndex 0 gives false, so the first page is GONE and the second VISIBLE;
            // pageIndex 1 gives the reverse.
            pageIndexInt0 = (pageIndex > 0);
            if ((dirtyFlags & 0x88L) != 0) {
                if (pageIndexInt0) {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x10000L;
                }
            }
            firstPageVisibility = pageIndexInt0 ? View.VISIBLE : View.GONE;
            secondPageVisibility = pageIndexInt0 ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            // Any state other than CODE, including null, hides the code input and the resend
            // text.
            codeStateIsCode = (codeState == StatusCode.CODE);
            // Both flags are computed here; codeStateIsInit is needed again below for
            // msisdnInputEnabled and for the content visibility.
            codeStateIsInit = (codeState == codeStateInit);
            if ((dirtyFlags & 0xa0L) != 0) {
                if (codeStateIsCode) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
            if ((dirtyFlags & 0xa0L) != 0) {
                if (codeStateIsInit) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            // Example: state CODE gives VISIBLE, and CODE_INIT, null or any other state gives
            // GONE.
            codeVisibility = codeStateIsCode ? View.VISIBLE : View.GONE;
        }
        // the form is editable, so the code state is needed for the MSISDN input as well
        if ((dirtyFlags & 0x2000L) != 0) {
            // This has to be recomputed because 0x2000 can be set when only formEnabled changed,
            // and in that case the 0xa0 block above did not run.
            codeStateIsInit = (codeState == codeStateInit);
            if ((dirtyFlags & 0xa0L) != 0) {
                if (codeStateIsInit) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
        }
        if ((dirtyFlags & 0xa4L) != 0) {
            // Example: with formEnabled false and state CODE_INIT the MSISDN input is enabled. With
            // formEnabled true, or any other state, it is disabled.
            msisdnInputEnabled = formEnabledNot ? codeStateIsInit : false;
        }
        // This step must stay after codeVisibility is set, because codeStateIsCode is overwritten
        // here. Moving it up would also show the code input for CODE_INIT.
        if ((dirtyFlags & 0xa0L) != 0) {
            // the content is shown for both CODE and CODE_INIT
            if (codeStateIsInit) {
                // Example: CODE_INIT sets this to true, so contentVisibility becomes VISIBLE even
                // though codeVisibility stayed GONE.
                codeStateIsCode = true;
            }
            if ((dirtyFlags & 0xa0L) != 0) {
                if (codeStateIsCode) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            contentVisibility = codeStateIsCode ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x88L) != 0) {
            this.firstPageLayout.setVisibility(firstPageVisibility);
            this.secondPageLayout.setVisibility(secondPageVisibility);
        }
        // One listener serves the pager, the button include, the resend text and the terms text, so
        // it has to tell views apart by id.
        if ((dirtyFlags & 0xc0L) != 0) {
            // Mask 0xc0 is the listener bit plus the full-invalidate bit, so the listener is also
            // reapplied after invalidateAll.
            this.pager.setOnClickListener(clickListener);
            this.buttonBinding.setClickListener(clickListener);
            this.resendText.setOnClickListener(clickListener);
            this.termsText.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x80L) != 0) {
            // These fixed values are written only on a full invalidate: the button becomes active
            // and orange with the get-code string as its label, and the toolbar title comes from
            // the login string. Both strings are read through the root view's resources.
            this.buttonBinding.setActive(true);
            this.buttonBinding.setText(getRoot().getResources().getString(R.string.action_get_code));
            this.buttonBinding.setColor("orange");
            this.toolbarBinding.setTitle(
                    getRoot().getResources().getString(R.string.login));
        }
        if ((dirtyFlags & 0x84L) != 0) {
            // The button gets formEnabled unchanged, while every other input gets the negation.
            // For example, formEnabled true disables the code, email, newsletter and terms inputs.
            this.buttonBinding.setFormEnabled(formEnabled);
            this.codeInput.setEnabled(formEnabledNot);
            this.emailInput.setEnabled(formEnabledNot);
            this.newsletterOff.setEnabled(formEnabledNot);
            this.newsletterOn.setEnabled(formEnabledNot);
            this.newsletterGroup.setEnabled(formEnabledNot);
            this.termsOff.setEnabled(formEnabledNot);
            this.termsOn.setEnabled(formEnabledNot);
            this.termsGroup.setEnabled(formEnabledNot);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            // The resend text shares codeVisibility with the code input, so the two appear only in
            // state CODE.
            this.codeInput.setVisibility(codeVisibility);
            this.contentLayout.setVisibility(contentVisibility);
            this.resendText.setVisibility(codeVisibility);
        }
        if ((dirtyFlags & 0xa4L) != 0) {
            // Written under 0xa4 rather than 0x84 because the value also depends on codeState.
            this.msisdnInput.setEnabled(msisdnInputEnabled);
        }
        // The includes run after this binding's own writes, so the values set on them above, such
        // as the toolbar title and the button state, are applied in the same pass.
        executeBindingsOn(toolbarBinding);
        executeBindingsOn(buttonBinding);
    }
}
