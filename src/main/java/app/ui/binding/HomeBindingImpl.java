/*
 * Finds the three views of f_home and passes the navigation bar and the content frame to
 * HomeBinding. With no variables, its rebind cycle only tracks the single full rebind bit:
 * invalidateAll sets it and schedules a pass, hasPendingBindings reports it until that pass runs,
 * and executeBindings resets it to zero without touching any view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

/**
 * Binds f_home. It has no variables.
 * Dirty bits: full rebind 0x1.
 */
public class HomeBindingImpl extends HomeBinding {

    @NonNull
    public final RelativeLayout container;

    public long mDirtyFlags = -1L;

    public HomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are no includes, so the three slots hold only views: 0 the root layout, 1 the
        // navigation bar, 2 the content frame.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }

    private HomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields, which matches onFieldChange never reporting a change.
        super(bindingComponent, root, 0
                , (BottomNavigationViewEx) bindings[1]
                , (FrameLayout) bindings[2]);
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.bottomNavigation.setTag(null);
        this.homeContentL.setTag(null);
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
        // Returns false for every id, since this binding has no variables.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
