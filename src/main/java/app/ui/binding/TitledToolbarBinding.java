/*
 * Toolbar binding that shows one title string in a text view inside a toolbar. setTitle, called
 * directly or through variable id 36, stores the string, marks bit 0x1 and requests a rebind.
 * executeBindings takes and clears the flags under the lock and writes the text when 0x1 or the
 * full-invalidate bit 0x2 is set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

public class TitledToolbarBinding extends ToolbarBinding {

    /**
     * Starts at -1 so every bit is set until the constructor's invalidateAll narrows it to 0x2.
     */
    public long mDirtyFlags = -1L;

    public TitledToolbarBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots with no includes or id lookups: 0 is the toolbar and 1 the title text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    // the views are mapped once and handed on to the super constructor
    private TitledToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Toolbar) bindings[0]
            , (TextView) bindings[1]);
        this.toolbar.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        if (36 == variableId) {
            setTitle((java.lang.String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable java.lang.String title) {
        this.title = title;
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;
        // Example: after setTitle the flags are 0x1, and 0x1 & 0x3 is nonzero, so the text is
        // written; with flags 0 the view is not touched.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
}
