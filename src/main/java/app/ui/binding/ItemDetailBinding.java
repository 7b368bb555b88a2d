/*
 * Abstract base for the v_tile layout binding, keeping final references to the tile's layouts,
 * placeholder and three text views, plus the Item being shown. A subclass supplies the views
 * through the constructor and the Item through setItem, and inflate creates the concrete binding
 * from the v_tile layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;

import gr.selmetix.common.configuration.model.Item;

public abstract class ItemDetailBinding extends ViewDataBinding {

    public final PercentRelativeLayout percentLayout;

    public final View placeholderView;

    public final RelativeLayout relativeLayout;

    public final TextView subtitleView;

    public final carbon.widget.TextView supertitleView;

    public final TextView titleView;

    /**
     * Nothing in this class assigns it, so getItem returns null until a setItem implementation
     * stores a value.
     */
    protected Item item;

    /**
     * The fieldId is passed to ViewDataBinding as the number of local observable fields. The
     * carbon TextView argument is stored as supertitleView.
     */
    public ItemDetailBinding(Object component, View root, int fieldId, PercentRelativeLayout percentLayout, View placeholderView, RelativeLayout relativeLayout, TextView subtitleView, carbon.widget.TextView supertitleView, TextView titleView) {
        super(component, root, fieldId);
        this.percentLayout = percentLayout;
        this.placeholderView = placeholderView;
        this.relativeLayout = relativeLayout;
        this.subtitleView = subtitleView;
        this.supertitleView = supertitleView;
        this.titleView = titleView;
    }

    public abstract void setItem(Item item);

    public Item getItem() {
        return item;
    }

    public static final int DEFAULT = 0x0;

    public static ItemDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        // Passes no DataBindingComponent; the generic result is cast to ItemDetailBinding, so the
        // binding created for v_tile must extend this class or the call fails with a
        // ClassCastException.
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.v_tile, parent, attachToParent, null);
    }
}
