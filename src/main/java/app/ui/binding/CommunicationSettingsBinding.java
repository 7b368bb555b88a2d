/*
 * Ties the communication settings screen to a click listener and a loading flag, and holds a
 * nested toolbar binding and a nested button binding. Setters mark bits and request a rebind.
 * executeBindings forwards the listener and the loading state to the button, enables or disables
 * the four radio buttons, then runs both nested bindings in the same pass. Invalidation, pending
 * checks and the lifecycle owner reach both nested bindings.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import info.hoang8f.android.segmented.SegmentedGroup;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_communication_settings. The click listener goes to the save button; while loading the
 * choices are disabled and the button shows its progress.
 * Dirty bits: 0x1 clickListener, 0x2 loading, full rebind 0x4.
 */
public class CommunicationSettingsBinding extends FCommunicationSettingsBinding {

    /**
     * Slot 0 includes l_toolbar into slot 8 and slot 1 includes l_button into slot 9, of 10 slots.
     */
    public static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[]{"l_toolbar"}, new int[]{8},
                new int[]{R.layout.l_toolbar});
        sIncludes.setIncludes(1, new String[]{"l_button"}, new int[]{9},
                new int[]{R.layout.l_button});
    }

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LinearLayout contentLayout;

    public long mDirtyFlags = -1L;

    public CommunicationSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, null));
    }

    private CommunicationSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
                , (ToolbarBinding) bindings[8]
                , (ButtonBinding) bindings[9]
                , (SegmentedGroup) bindings[5]
                , (RadioButton) bindings[7]
                , (RadioButton) bindings[6]
                , (SegmentedGroup) bindings[2]
                , (RadioButton) bindings[4]
                , (RadioButton) bindings[3]);
        this.container = (LinearLayout) bindings[0];
        this.contentLayout = (LinearLayout) bindings[1];
        this.container.setTag(null);
        this.contentLayout.setTag(null);
        this.windGroup.setTag(null);
        this.windON.setTag(null);
        this.windOFF.setTag(null);
        this.thirdGroup.setTag(null);
        this.thirdON.setTag(null);
        this.thirdOFF.setTag(null);
        // Both nested bindings are registered as owned by this one, so their rebinds are handled
        // with its own.
        setContainedBinding(this.header);
        setContainedBinding(this.inputL);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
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
        // 0x4 is in both masks, so a full rebind sends the listener and the loading state again;
        // the nested bindings are invalidated as well.
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        header.invalidateAll();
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
        if (header.hasPendingBindings()) {
            return true;
        }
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
            // The Boolean cast unboxes, so a null value for id 15 throws NullPointerException.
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
        header.setLifecycleOwner(lifecycleOwner);
        inputL.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x5 is listener plus full rebind; a loading change alone (0x2) does not send the
        // listener again.
        if ((dirtyFlags & 0x5L) != 0) {
            inputL.setClickListener(clickListener);
        }
        // Example: setLoading(true) sets 0x2, which hits mask 0x6, so the button gets loading true
        // and all four radio buttons are disabled, while the groups themselves are not touched;
        // setLoading(false) enables them again.
        if ((dirtyFlags & 0x6L) != 0) {
            inputL.setLoading(loading);
            windON.setEnabled(!loading);
            windOFF.setEnabled(!loading);
            thirdON.setEnabled(!loading);
            thirdOFF.setEnabled(!loading);
        }
        // Runs the nested bindings after feeding them, so the button applies its own loading bit
        // now: text hidden, spinner shown, taps blocked.
        executeBindingsOn(header);
        executeBindingsOn(inputL);
    }
}
