/*
 * Binds the terms screen: the root, the terms text, a segmented choice with two radio buttons, and
 * nested toolbar and button bindings, all driven by clickListener and loading. Each setter records
 * its value, ORs in its bit and requests a rebind. executeBindings copies and clears the flags
 * under the lock, applies only what changed, and then rebinds both children. A full rebind sets
 * the toolbar title and the button text from string resources and re-applies the listener.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import info.hoang8f.android.segmented.SegmentedGroup;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_speed_test_terms: the terms link, the accept choice and the continue button under a
 * toolbar. The click listener goes to the link and the button; while loading the choice is
 * disabled and the button shows its progress.
 * Dirty bits: 0x1 clickListener, 0x2 loading, full rebind 0x4.
 */
public class SpeedTestTermsBinding extends ViewDataBinding {

    public static final IncludedLayouts sIncludes;

    static {
        // Seven slots: 0 to 4 are tagged views of the root, while 5 is the toolbar and 6 the
        // button, both from include group 0.
        sIncludes = new IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[]{"l_toolbar", "l_button"}, new int[]{5, 6},
                new int[]{R.layout.l_toolbar, R.layout.l_button});
    }

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView termsTV;

    @NonNull
    public final SegmentedGroup termsGroup;

    @NonNull
    public final RadioButton termsON;

    @NonNull
    public final RadioButton termsOFF;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final ButtonBinding inputL;

    protected View.OnClickListener clickListener;

    public boolean loading;

    public long mDirtyFlags = -1L;

    public SpeedTestTermsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, null));
    }

    private SpeedTestTermsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are reserved; onFieldChange never reacts to either.
        super(bindingComponent, root, 2);
        this.container = (LinearLayout) bindings[0];
        this.termsTV = (TextView) bindings[1];
        this.termsGroup = (SegmentedGroup) bindings[2];
        this.termsON = (RadioButton) bindings[3];
        this.termsOFF = (RadioButton) bindings[4];
        this.toolbar = (ToolbarBinding) bindings[5];
        this.inputL = (ButtonBinding) bindings[6];
        this.container.setTag(null);
        this.termsTV.setTag(null);
        this.termsGroup.setTag(null);
        this.termsON.setTag(null);
        this.termsOFF.setTag(null);
        setContainedBinding(this.toolbar);
        setContainedBinding(this.inputL);
        setRootTag(root);
        invalidateAll();
    }

    public static SpeedTestTermsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates the layout and returns its binding; the generic result is cast to this type by
        // the call.
        return ViewDataBinding.inflateInternal(inflater, R.layout.f_speed_test_terms, parent, attachToParent, null);
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Ids 23 and 15 here match the ids setVariable dispatches on.
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x4 drops any single bits still pending, so a listener or loading change
            // that is not yet bound is covered only as far as the masks that include 0x4 reach.
            mDirtyFlags = 0x4L;
        }
        toolbar.invalidateAll();
        inputL.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        // Either child with pending work keeps this binding pending.
        if (inputL.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (23 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else if (15 == variableId) {
            // A null Boolean throws on unboxing.
            setLoading((Boolean) variable);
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
        toolbar.setLifecycleOwner(lifecycleOwner);
        inputL.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x5 covers both the listener bit and the full rebind, so termsTV and the button get the
        // listener after invalidateAll. For example, flags of 0x4 enter this branch and the next
        // one but skip the loading branch.
        if ((dirtyFlags & 0x5L) != 0) {
            termsTV.setOnClickListener(clickListener);
            inputL.setClickListener(clickListener);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The fixed texts are set only on a full rebind because no variable feeds them.
            toolbar.setTitle(getRoot().getResources().getString(R.string.speed_test_terms_title));
            inputL.setText(getRoot().getResources().getString(R.string.cont));
        }
        // Only a loading set by the screen reaches the button: a full rebind leaves the state the
        // fragment gave it (off until the terms are accepted).
        if ((dirtyFlags & 0x2L) != 0) {
            inputL.setLoading(loading);
            // When loading is true both choices are disabled, so the answer cannot change while
            // the button shows progress; false enables them again.
            termsON.setEnabled(!loading);
            termsOFF.setEnabled(!loading);
        }
        // The children rebind after their inputs are set in this pass.
        executeBindingsOn(toolbar);
        executeBindingsOn(inputL);
    }
}
