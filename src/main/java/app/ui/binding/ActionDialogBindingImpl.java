/*
 * Drives the action dialog from two variables. The click listener is handed to both nested
 * text-button bindings; loggedIn is stored and flagged but applied to no view here. Setters mark
 * bits in mDirtyFlags and request a rebind, and executeBindings passes the listener down and then
 * runs each nested button's pending bindings so they update in the same pass. Invalidation,
 * pending checks and the lifecycle owner all cover both nested buttons.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.percentlayout.widget.PercentRelativeLayout;

import carbon.widget.ConstraintLayout;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_dialog, the action dialog: logo, title, subtitle, user line and the no (noB) and yes
 * (yesB) buttons, which share the click listener. loggedIn is kept for the dialog to read.
 * Dirty bits: 0x1 loggedIn, 0x2 clickListener, full rebind 0x4.
 */
public class ActionDialogBindingImpl extends ActionDialogBinding {

    /**
     * The view at slot 9 includes v_tbbutton twice: the no button lands in slot 10 and the yes
     * button in slot 11, of 12 slots.
     */
    public static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(12);
        sIncludes.setIncludes(9, new String[]{"v_tbbutton", "v_tbbutton"}, new int[]{10, 11},
                new int[]{R.layout.v_tbbutton, R.layout.v_tbbutton});
    }

    public long mDirtyFlags = -1L;

    public ActionDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, null));
    }

    private ActionDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1, 2, 7, 8 and 9 go to constructor parameters that the superclass does not keep.
        super(bindingComponent, root, 2
                , (ConstraintLayout) bindings[0]
                , (ScrollView) bindings[1]
                , (RelativeLayout) bindings[2]
                , (RelativeLayout) bindings[8]
                , (ImageView) bindings[3]
                , (ImageView) bindings[7]
                , (CardBinding) bindings[10]
                , (PercentRelativeLayout) bindings[9]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[6]
                , (CardBinding) bindings[11]);
        this.container.setTag(null);
        this.logo.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        this.userInfoView.setTag(null);
        // Registers both nested buttons as owned by this binding, so their rebinds are handled
        // with its own.
        setContainedBinding(this.noButton);
        setContainedBinding(this.yesButton);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        // 0x4 is in the listener mask, so a full rebind sends the listener again, and both buttons
        // are invalidated so their views refresh.
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        noButton.invalidateAll();
        yesButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (noButton.hasPendingBindings()) {
            return true;
        }
        if (yesButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (15 == variableId) {
            // The Boolean cast unboxes, so a null value for id 15 throws NullPointerException.
            setLoggedIn((Boolean) variable);
        } else if (23 == variableId) {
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
        noButton.setLifecycleOwner(lifecycleOwner);
        yesButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x6 is listener plus full rebind; the loggedIn bit 0x1 is not in it, so setLoggedIn
        // alone changes no view.
        if ((dirtyFlags & 0x6L) != 0) {
            noButton.setClickListener(clickListener);
            yesButton.setClickListener(clickListener);
        }
        // Running the children after the listener is set lets the change take effect now instead
        // of waiting for the buttons' own rebind.
        executeBindingsOn(noButton);
        executeBindingsOn(yesButton);
    }
}
