/*
 * Binds one licence row from a four-slot array whose views ItemBinding holds, and has two
 * variables: label, written to the name text, and clickListener, put on both the row and the URL
 * text. Setters store the value, set a bit, notify observers and schedule a rebind.
 * executeBindings takes and clears the bits under the lock and writes only the parts whose bit, or
 * the full rebind bit 0x4, is set. The licence and URL texts are not written here.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds i_library, one licence row: the library's name (label), its licence and its project URL.
 * The click listener goes to the row (id licenceL) and to the URL (id urlTV).
 * Dirty bits: 0x1 label, 0x2 clickListener, full rebind 0x4.
 */
public class LicenceBinding extends ItemBinding {

    public long mDirtyFlags = -1L;

    public LicenceBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private LicenceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor receives slots 0, 2, 1 and 3 in that order; there are no includes.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[0]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
                , (TextView) bindings[3]);
        // Clears the tags that mapBindings used to find the four views.
        this.rootLayout.setTag(null);
        this.licenseText.setTag(null);
        this.nameText.setTag(null);
        this.urlText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLabel(@Nullable String label) {
        this.label = label;
        synchronized (this) {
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
        // Ids other than the two handled here return false, so the caller knows this row has no
        // such variable.
        if (36 == variableId) {
            setLabel((String) variable);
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
            // Reading and clearing under the lock means a setter called during binding schedules
            // another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x5 joins the label bit 0x1 and the full rebind bit 0x4. Example: after setLabel the
        // flags are 0x1 and 0x1 & 0x5 = 0x1, so the name is written; after setClickListener alone
        // they are 0x2, and the name is not written.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(nameText, label);
        }
        // 0x6 joins the listener bit 0x2 and the full rebind bit 0x4, so the row and the URL text
        // always get the same listener in the same pass.
        if ((dirtyFlags & 0x6L) != 0) {
            rootLayout.setOnClickListener(clickListener);
            urlText.setOnClickListener(clickListener);
        }
    }
}
