/*
 * Wraps a layout whose only bound view is its container and exposes that view. No variables drive
 * it, so the dirty bit only records that a rebind was requested.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds f_account_switch. It has no variables.
 * Dirty bits: full rebind 0x1.
 */
public class AccountSwitchBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout container;

    public long mDirtyFlags = -1L;

    public AccountSwitchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot and no includes: slot 0 is the container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private AccountSwitchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is rejected with false, so setting a variable on this binding has no effect.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Nothing is bound, so this pass only clears the flags, which keeps hasPendingBindings
        // false until the next invalidateAll.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
