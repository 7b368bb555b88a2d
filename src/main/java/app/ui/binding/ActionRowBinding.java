/*
 * Binds one row of the About list: a title into a TextView, an icon into an ImageView and a click
 * listener onto the row's root layout. Each setter stores its value, sets one bit in dirtyFlags
 * under the lock and requests a rebind. executeBindings takes and clears the bits and updates only
 * the views whose bit, or the full rebind bit 0x8, is set.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class ActionRowBinding extends AboutItemBinding {
    public final LinearLayout rootLayout;
    // Dirty bits: 0x1 title, 0x2 icon, 0x4 click listener, 0x8 full rebind
    public long dirtyFlags;

    public ActionRowBinding(DataBindingComponent component, View root) {
        // Three slots with no includes or id map: slot 0 is the root layout, 1 the title view and
        // 2 the icon view.
        this(component, root, ViewDataBinding.mapBindings(component, root, 3, null, null));
    }

    private ActionRowBinding(DataBindingComponent component, View root, Object[] objects) {
        // Zero observable fields, which is why onFieldChange returns false for every input.
        super(component, root, 0, (ImageView) objects[2], (TextView) objects[1]);
        dirtyFlags = -1L;
        iconView.setTag(null);
        rootLayout = (LinearLayout) objects[0];
        rootLayout.setTag(null);
        titleView.setTag(null);
        setRootTag(root);
        // Replaces the -1 set above with 0x8, so the first pass sets the icon, the listener and
        // the title.
        invalidateAll();
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
        synchronized (this) {
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setOnClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            dirtyFlags |= 0x4;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final String title = this.title;
        final Drawable icon = this.icon;
        final View.OnClickListener clickListener = this.clickListener;
        // Each mask is one setter bit plus 0x8: 0xa is the icon, 0xc the listener and 0x9 the
        // title. After setTitle alone the flags are 0x1, only 0x9 matches, and only the text
        // changes.
        if ((dirtyFlags & 0xaL) != 0) { iconView.setImageDrawable(icon); }
        if ((dirtyFlags & 0xcL) != 0) { rootLayout.setOnClickListener(clickListener); }
        if ((dirtyFlags & 0x9L) != 0) { TextViewBindingAdapter.setText(titleView, title); }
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
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 36, 7 and 23 are the ids that setTitle, setIcon and setOnClick pass to
        // notifyPropertyChanged; any other id returns false.
        if (36 == variableId) {
            setTitle((String) variable);
        }
        else if (7 == variableId) {
            setIcon((Drawable) variable);
        }
        else if (23 == variableId) {
            setOnClick((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
