/*
 * Exposes the schedule screen's root, its toolbar binding and runsLayout to code that fills the
 * rows itself. With no variables, the dirty word only records that a full rebind is due.
 * invalidateAll sets 0x1 and cascades to the toolbar, and executeBindings clears the bit and
 * rebinds the toolbar.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_speed_test_schedule: the test-run rows (runsLayout) under a toolbar. It has no
 * variables.
 * Dirty bits: full rebind 0x1.
 */
public class SpeedTestScheduleBinding extends ViewDataBinding {

    public static final IncludedLayouts sIncludes;

    static {
        // Three slots: 0 is the root, 1 the toolbar include (group 0) and 2 runsLayout.
        sIncludes = new IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"l_toolbar"}, new int[]{1},
                new int[]{R.layout.l_toolbar});
    }

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final LinearLayout runsLayout;

    public long mDirtyFlags = -1L;

    public SpeedTestScheduleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, null));
    }

    private SpeedTestScheduleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves one local field, although onFieldChange always returns false.
        super(bindingComponent, root, 1);
        this.container = (LinearLayout) bindings[0];
        this.toolbar = (ToolbarBinding) bindings[1];
        this.runsLayout = (LinearLayout) bindings[2];
        this.container.setTag(null);
        // runsLayout carried a binding tag, so it is reached through the slot array rather than by
        // id.
        this.runsLayout.setTag(null);
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        toolbar.invalidateAll();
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is rejected, so setting a variable on this binding always reports false.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // The toolbar is rebound as part of this pass, after this binding's flags are cleared.
        executeBindingsOn(toolbar);
    }
}
