package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;

import gr.selmetix.common.configuration.model.Item;

/**
 * Abstract base holding the views of an item-detail layout. Subclasses bind the Item through
 * setItem.
 */
public abstract class ItemDetailBinding extends ViewDataBinding {

    public final PercentRelativeLayout percentLayout;

    public final View divider;

    public final RelativeLayout relativeLayout;

    public final TextView titleView;

    public final carbon.widget.TextView carbonTitleView;

    public final TextView subtitleView;

    protected Item item;

    /**
     * The fieldId is passed to ViewDataBinding as the number of local observable fields. The
     * carbon TextView argument is stored as carbonTitleView.
     */
    public ItemDetailBinding(Object component, View root, int fieldId, PercentRelativeLayout percentLayout, View divider, RelativeLayout relativeLayout, TextView titleView, carbon.widget.TextView textView, TextView subtitleView) {
        super(component, root, fieldId);
        this.percentLayout = percentLayout;
        this.divider = divider;
        this.relativeLayout = relativeLayout;
        this.titleView = titleView;
        carbonTitleView = textView;
        this.subtitleView = subtitleView;
    }

    public abstract void setItem(Item item);

    public Item getItem() {
        return item;
    }

    public static final int DEFAULT = 0x0;

    public static ItemDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.v_tile, parent, attachToParent, null);
    }
}
