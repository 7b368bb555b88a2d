/*
 * Connects the account picker's views to one click listener and to a nested account settings
 * binding; the views are found by tag across every root of a multi-root layout. Setters and
 * invalidateAll set bits in mDirtyFlags under the object's lock and request a rebind.
 * executeBindings then takes those bits, hands the listener to the sheet views and the nested
 * panel, and runs the panel's pending bindings in the same pass. The panel's lifecycle owner and
 * full invalidation follow this binding's.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.saeed.finiteflow.lib.FinitePagerContainer;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds l_account_picker, a merge layout included in the dashboard's CoordinatorLayout: the dim
 * background (backgroundL, root 0) and the bottom sheet (bottom_sheet, root 1) with its title,
 * close
 * button, the accounts pager and the account settings panel (l_account_settings). The click
 * listener goes to the sheet, its header, the close button and the settings panel.
 * Dirty bits: 0x1 clickListener, full rebind 0x2.
 */
public class AccountPickerBinding extends FinitePagerBinding {

    /**
     * Tells mapBindings that the view at slot 3 includes l_account_settings, whose binding lands
     * in slot 10 of the 11 slots.
     */
    public static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(11);
        sIncludes.setIncludes(3, new String[]{"l_account_settings"}, new int[]{10},
                new int[]{R.layout.l_account_settings});
    }

    @NonNull
    public final RelativeLayout fakeL;

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with the
     * full-rebind bit 0x2.
     */
    public long mDirtyFlags = -1L;

    public AccountPickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // mapBindings walks every root of the layout and fills 11 slots; slot 10 holds the nested
        // settings binding, not a view.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 11, sIncludes, null));
    }

    private AccountPickerBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 1
                , (AccountSettingsBinding) bindings[10]
                , (ViewPager2) bindings[8]
                , (FrameLayout) bindings[0]
                , (View) bindings[1]
                , (PercentRelativeLayout) bindings[2]
                , (ImageView) bindings[6]
                , (RelativeLayout) bindings[4]
                , (ImageView) bindings[9]
                , (FinitePagerContainer) bindings[7]
                , (TextView) bindings[5]
                , (PercentRelativeLayout) bindings[3]);
        // Slot 4 is also passed to the superclass, so fakeL and the superclass field name the same
        // view.
        this.fakeL = (RelativeLayout) bindings[4];
        // Clears the tags that mapBindings used to find these views.
        this.backgroundLayout.setTag(null);
        this.bottomSheet.setTag(null);
        this.percentLayout.setTag(null);
        this.closeButton.setTag(null);
        this.fakeL.setTag(null);
        this.finitePager.setTag(null);
        this.pager.setTag(null);
        this.title.setTag(null);
        setContainedBinding(this.accountSettings);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // ORing keeps any other pending bit, so a full rebind already queued is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed; 0x2 is in the mask executeBindings checks, so every
            // target gets the listener again, and the nested panel is invalidated too.
            mDirtyFlags = 0x2L;
        }
        accountSettings.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested panel counts here, because executeBindings runs it.
        if (accountSettings.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only 23 is accepted; any other id returns false and changes nothing.
        if (23 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        accountSettings.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the bits under the lock means a setter called while views are
            // being updated leaves a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x3 is the listener bit plus the full-rebind bit, so after setClickListener (0x1)
        // or invalidateAll (0x2) the same listener goes to all four targets; a null listener
        // removes them all.
        if ((dirtyFlags & 0x3L) != 0) {
            bottomSheet.setOnClickListener(clickListener);
            fakeL.setOnClickListener(clickListener);
            closeButton.setOnClickListener(clickListener);
            accountSettings.setClickListener(clickListener);
        }
        // Runs the panel's pending bindings now, so the listener handed to it above reaches its
        // rows in this same pass.
        executeBindingsOn(accountSettings);
    }
}
