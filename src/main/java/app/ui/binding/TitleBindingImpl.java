/*
 * Binds one string to the title text view. setText stores it, sets bit 0x1 under the lock and
 * requests a rebind. executeBindings applies the text when that bit or the full-invalidation bit
 * 0x2 is set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class TitleBindingImpl extends TitleBinding  {

	public long dirtyFlags = -1L;

	// views
	@NonNull
	public final RelativeLayout container;

    public TitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots with no includes or id-only views: slot 0 is the container and slot 1 is the
        // title view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }
	private TitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Local field count 0, so nothing is observed and onFieldChange always returns false.
		super(bindingComponent, root, 0
			, (TextView) bindings[1]
			);
		this.container = (RelativeLayout) bindings[0];
		this.container.setTag(null);
		this.titleView.setTag(null);
		setRootTag(root);
		invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
        	// Bit 0x2 alone makes the next pass set the text, since the only mask tested is 0x3.
        	dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 36 is text
        if (36 == variableId) {
            setText((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setText(@Nullable java.lang.String text) {
        this.text = text;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock keeps any setText made during this pass for
        // the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
		java.lang.String text = this.text;

        if ((dirtyFlags & 0x3L) != 0) {

            // A null text is passed to the adapter as is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, text);
        }
    }
}
