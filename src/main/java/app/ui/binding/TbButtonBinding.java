/*
 * Binds a layout with a single view, the root TextView, which shows a text and takes a click
 * listener, both inherited from CardBinding. Each setter stores its value, sets its dirty bit,
 * notifies observers of the property and requests a rebind. executeBindings then copies only the
 * changed values to the view. The constructor ends with invalidateAll, so the first pass applies
 * both values even when neither setter was called.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds v_tbbutton, a single text button. Dirty bits: 0x1 text, 0x2 click listener, 0x4 full
 * rebind.
 */
public class TbButtonBinding extends CardBinding {

    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to 0x4.
     */
    public long mDirtyFlags = -1L;

    public TbButtonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    private TbButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // mapBindings returns one slot. It is the root, which is also the TextView handed to
        // CardBinding.
        super(bindingComponent, root, 0, (TextView) bindings[0]);
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setText(@Nullable String text) {
        this.text = text;
        synchronized (this) {
            // OR keeps a pending full rebind or a listener change alongside the text change.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(36);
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
        synchronized (this) {
            // Plain assignment is safe here because 0x4 already selects both updates in
            // executeBindings.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, so the caller knows the variable does not belong to this
        // layout.
        if (36 == variableId) {
            setText((String) variable);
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
        // Mask 0x5 means text or full rebind, and 0x6 means listener or full rebind. After setText
        // alone the flags are 0x1: 0x1 & 0x5 sets the text, while 0x1 & 0x6 is 0, so the listener
        // is left alone.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(root, text);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            root.setOnClickListener(clickListener);
        }
    }
}
