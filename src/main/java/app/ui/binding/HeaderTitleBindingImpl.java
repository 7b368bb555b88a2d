/*
 * Binds a title string and a subtitle string into the two text views of a header layout.
 * setVariable and setTitle store a value, set a dirty bit and ask for a rebind. executeBindings
 * later takes and clears the bits under the lock and writes only the views whose bit, or the
 * full-invalidate bit 0x4, is set. The bits are 0x1 for the title, 0x2 for the subtitle and 0x4
 * for everything.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import gr.selmetix.mobilebroadband.view.AnimatedTextView;

public class HeaderTitleBindingImpl extends HeaderTitleBinding {

    /**
     * Starts at -1 so all bits are dirty until the constructor's invalidateAll narrows it to 0x4.
     */
    public long mDirtyFlags = -1L;

    public HeaderTitleBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }

    // the views are mapped once and handed on to the super constructor
    private HeaderTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the container. Slot 2 is stored as subtitleView and slot 1 as titleView,
        // matching the count of 3 given to mapBindings.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (AnimatedTextView) bindings[2]
            , (AnimatedTextView) bindings[1]
        );
        this.containerLayout.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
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
        boolean variableSet = true;
        // Id 36 goes through setTitle, while id 30 is handled inline with the same store, mark,
        // notify and rebind steps. Any other id returns false, so the caller knows the value was
        // not consumed.
        if (36 == variableId) {
            setTitle((java.lang.String) variable);
        } else if (30 == variableId) {
            this.subtitleText = (java.lang.String) variable;
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(30);
            super.requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.titleText = title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared together under the lock, so a setter that runs
            // meanwhile lands its bit in the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String titleText = this.titleText;
        java.lang.String subtitleText = this.subtitleText;
        // Mask 0x6 is the subtitle bit plus the full-invalidate bit. For example, after only
        // setTitle the flags are 0x1, and 0x1 & 0x6 is 0, so the subtitle view is left alone.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, subtitleText);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleText);
        }
    }
}
