/*
 * Binds the store panel's five views from a six-slot array and holds two variables, loggedIn and
 * clickListener. Each setter stores its value, sets its bit, notifies observers and schedules a
 * rebind, and executeBindings takes and clears the bits under the lock. Only the listener reaches
 * the views: one listener goes on all three buttons, and its onClick receives the view that was
 * tapped. No binding here writes the address or distance text.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds l_stores, the panel of one store: address, distance, and the call, directions and close
 * buttons, which share one click listener. loggedIn is kept for the screens that read it.
 * Dirty bits: 0x1 loggedIn, 0x2 clickListener, full rebind 0x4.
 */
public class LStoresBinding extends ViewDataBinding {

    @NonNull
    public final TextView addressTV;

    @NonNull
    public final TextView distanceTV;

    @NonNull
    public final View callB;

    @NonNull
    public final View directionsB;

    @NonNull
    public final View closeIV;

    public boolean loggedIn;

    public View.OnClickListener clickListener;

    public long mDirtyFlags = -1L;

    public LStoresBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root, which has no field here; slots 1 to 5 hold the two texts and the
        // three buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }

    private LStoresBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are tracked, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.addressTV = (TextView) bindings[1];
        this.distanceTV = (TextView) bindings[2];
        this.callB = (View) bindings[3];
        this.directionsB = (View) bindings[4];
        this.closeIV = (View) bindings[5];
        this.addressTV.setTag(null);
        this.distanceTV.setTag(null);
        this.callB.setTag(null);
        this.directionsB.setTag(null);
        this.closeIV.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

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
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
        if (15 == variableId) {
            // Unboxing means a null value for this id throws NullPointerException.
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
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x6 joins the listener bit 0x2 and the full rebind bit 0x4. The loggedIn bit 0x1 is
        // outside the mask, so setLoggedIn alone leaves the views unchanged: flags 0x1 give 0x1 &
        // 0x6 = 0.
        if ((dirtyFlags & 0x6L) != 0) {
            // All three views get the same listener, and a null listener is set as it is.
            callB.setOnClickListener(clickListener);
            directionsB.setOnClickListener(clickListener);
            closeIV.setOnClickListener(clickListener);
        }
    }
}
