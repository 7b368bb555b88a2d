/*
 * Binds a test-run row whose start button, a ButtonBinding included at slot 3, is driven by three
 * variables held in TestRunBinding. Each setter stores its value, sets its own bit, notifies
 * observers and schedules a rebind. executeBindings then takes and clears the bits under the lock
 * and applies only the parts whose bit, or the full rebind bit 0x8, is set. The button's label is
 * written only on a full rebind, and the button's own bindings run last.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds i_test_run. The start button takes taps only while startEnabled and shows its progress
 * while progressVisible; the status line is shown when there is a text.
 * Dirty bits: 0x1 startEnabled, 0x2 progressVisible, 0x4 statusText, full rebind 0x8.
 */
public class ITestRunBinding extends TestRunBinding {

    public static final IncludedLayouts sIncludes;

    static {
        // Four slots: the l_button include sits in the root LinearLayout (slot 0), and its binding
        // lands in slot 3, which becomes startB.
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"l_button"}, new int[]{3},
                new int[]{R.layout.l_button});
    }

    @NonNull
    public final LinearLayout container;

    public long mDirtyFlags = -1L;

    public ITestRunBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, null));
    }

    private ITestRunBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor receives slots 1, 3 and 2 in that order; slot 0, the root, stays
        // here as container.
        super(bindingComponent, root, 1
                , (TextView) bindings[1]
                , (ButtonBinding) bindings[3]
                , (TextView) bindings[2]);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.dayTitleTV.setTag(null);
        this.statusTV.setTag(null);
        // Must come before invalidateAll, which calls startB.invalidateAll.
        setContainedBinding(this.startB);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setStartEnabled(boolean startEnabled) {
        this.startEnabled = startEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void setStatusText(@Nullable String statusText) {
        this.statusText = statusText;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        startB.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (startB.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (5 == variableId) {
            // The Boolean is unboxed for the boolean setter, so a null value for this id throws
            // NullPointerException.
            setStartEnabled((Boolean) variable);
        } else if (25 == variableId) {
            setProgressVisible((Boolean) variable);
        } else if (29 == variableId) {
            setStatusText((String) variable);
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
        startB.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x9 is 0x1 | 0x8, so the button's state follows startEnabled after setStartEnabled or a
        // full rebind; the value is inverted because the button takes a disabled flag.
        if ((dirtyFlags & 0x9L) != 0) {
            startB.setDisabled(!startEnabled);
        }
        // 0xa is 0x2 | 0x8, so only setProgressVisible or a full rebind changes the button's
        // loading state.
        if ((dirtyFlags & 0xaL) != 0) {
            startB.setLoading(progressVisible);
        }
        // 0xc is 0x4 | 0x8. Example: after setStatusText(null) the flags are 0x4, 0x4 & 0xc is
        // nonzero, so the text is cleared and the line is GONE; any non-null text makes it
        // VISIBLE.
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(statusTV, statusText);
            statusTV.setVisibility(statusText == null ? View.GONE : View.VISIBLE);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The string is read from the root's resources only on a full rebind, because no
            // variable affects it.
            startB.setText(getRoot().getResources().getString(R.string.action_start));
        }
        // Runs after the button's setters, so their values take effect in this same pass.
        executeBindingsOn(startB);
    }
}
