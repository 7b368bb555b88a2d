/*
 * Holds the five views of the refresh header and one variable, view, and tracks changes in a
 * dirty-flag word that is guarded by the object's lock. setView or setVariable marks the word and
 * requests a rebind, and executeBindings later clears it. No view value is derived from view, so a
 * rebind only resets the flags. The invalidateAll call at construction keeps hasPendingBindings
 * true until the first rebind runs.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.view.refresh.RefreshView;

/**
 * Binds v_refresh, the pull-to-refresh header: icon, message, progress and the "complete" mark.
 * view is the header view that holds it.
 * Dirty bits: 0x1 view, full rebind 0x2.
 */
public class RefreshBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final View progressView;

    @NonNull
    public final View completeView;

    public RefreshView view;

    /**
     * Starts at -1 so every bit is set until the constructor's invalidateAll narrows it to the
     * full-rebind bit.
     */
    public long mDirtyFlags = -1L;

    public RefreshBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the layout and fills a five-slot array in the order the private
        // constructor reads it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, null));
    }

    private RefreshBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.container = (RelativeLayout) bindings[0];
        this.iconImage = (ImageView) bindings[1];
        this.messageText = (TextView) bindings[2];
        this.progressView = (View) bindings[3];
        this.completeView = (View) bindings[4];
        // Clearing each tag removes the binding marker the layout used to locate that view.
        this.container.setTag(null);
        this.iconImage.setTag(null);
        this.messageText.setTag(null);
        this.progressView.setTag(null);
        this.completeView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static RefreshBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.v_refresh, parent, attachToParent, null);
    }

    public void setView(@Nullable RefreshView view) {
        this.view = view;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 0 that setVariable maps to view.
        notifyPropertyChanged(0);
        super.requestRebind();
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
            // Any bit left set counts as pending, including the full-rebind bit from
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (0 == variableId) {
            setView((RefreshView) variable);
        } else {
            // Returning false tells the caller the id is not a variable of this layout.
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
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
