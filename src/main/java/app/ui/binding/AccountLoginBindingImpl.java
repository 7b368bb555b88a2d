/*
 * Maps the f_account_login views from mapBindings' four-slot array, with the LinearLayout
 * container at index 0 and the picture, number and name at 1 to 3, and clears their binding tags.
 * The dirty-flag cycle runs but carries nothing. invalidateAll sets 0x1 and requests a rebind,
 * executeBindings only resets the flags, and setVariable rejects every id. So hasPendingBindings
 * reads true from construction until the first execution.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds f_account_login. It has no variables; the adapter sets the texts and the picture.
 * Dirty bits: full rebind 0x1.
 */
public class AccountLoginBindingImpl extends AccountLoginBinding {

    @NonNull
    public final LinearLayout container;

    /**
     * Stays -1 only until the constructor's invalidateAll sets it to 0x1.
     */
    public long mDirtyFlags = -1L;

    public AccountLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private AccountLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass order of msisdnTV, profilePicIV and usernameTV, so slot
        // 2 is the number and slot 1 the picture.
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (ImageView) bindings[1]
                , (TextView) bindings[3]);
        this.container = (LinearLayout) bindings[0];
        // Clearing the tags that mapBindings used to locate these views frees getTag for other
        // uses.
        this.container.setTag(null);
        this.profilePicIV.setTag(null);
        this.msisdnTV.setTag(null);
        this.usernameTV.setTag(null);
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
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // With no variables to apply, executing only marks the binding as up to date.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
