/*
 * Binds a separator row: the icon sets both the image and its visibility, the text goes to the
 * title, and the click listener goes to the whole container. Each setter stores a value, sets one
 * dirty bit under the lock and requests a rebind. executeBindings takes and clears the bits and
 * touches only the views they mark. The row has no included layouts or observed fields.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import gr.selmetix.mobilebroadband.R;

public class SeparatorBindingImpl extends SeparatorBinding  {

	@Nullable
	public static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		// separatorV has an id but no expression, so it gets fixed slot 3. Slots 0 to 2 hold the
		// container, title and icon.
		sViewsWithIds.put(R.id.separatorV, 3);
	}

	/**
	 * Bits: 0x1 icon, 0x2 text, 0x4 clickListener, 0x8 full invalidation. 0x10 and 0x20 are set
	 * only on the local copy in executeBindings. The constructor's invalidateAll replaces the
	 * initial -1 with 0x8.
	 */
	public long dirtyFlags = -1L;

	// views
	@NonNull
	public final RelativeLayout container;

    public SeparatorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
	private SeparatorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Local field count 0: nothing is observed, so onFieldChange always returns false.
		super(bindingComponent, root, 0
			, (ImageView) bindings[2]
			, (View) bindings[3]
			, (TextView) bindings[1]
			);
		this.container = (RelativeLayout) bindings[0];
		this.container.setTag(null);
		this.iconView.setTag(null);
		this.titleView.setTag(null);
		setRootTag(root);
		invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
        	// Every mask in executeBindings contains 0x8, so this bit alone rebinds all three
        	// parts.
        	dirtyFlags = 0x8L;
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
        // variable ids: 8 is icon, 36 is text, 23 is clickListener
        if (8 == variableId) {
            setIcon((Drawable) variable);
        }
        else if (36 == variableId) {
            setText((java.lang.String) variable);
        }
        else if (23 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setText(@Nullable java.lang.String text) {
        this.text = text;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock keeps any bits set by setters during this pass for
        // the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Drawable icon = this.icon;
        boolean iconViewVisible = false;
        int iconViewVISIBLEGONE = 0;
		java.lang.String text = this.text;
		android.view.View.OnClickListener clickListener = this.clickListener;

        if ((dirtyFlags & 0x9L) != 0) {


                // A null icon hides the view: setIcon(null) gives GONE, while any drawable gives
                // VISIBLE.
                iconViewVisible = icon != null;
            if((dirtyFlags & 0x9L) != 0) {
                if(iconViewVisible) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                iconViewVISIBLEGONE = iconViewVisible ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // The drawable is set even when null, which clears any previous image as well as
            // hiding the view.
            this.iconView.setImageDrawable(icon);
            this.iconView.setVisibility(iconViewVISIBLEGONE);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, text);
        }
        // 0xc is the clickListener bit or full invalidation. The listener is attached to the root
        // container rather than to the title or the icon.
        if ((dirtyFlags & 0xcL) != 0) {

            this.container.setOnClickListener(clickListener);
        }
    }
}
