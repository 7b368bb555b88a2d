/*
 * Describes the binding of one about row. The icon and title views are fixed at construction.
 * Title, icon and clickListener are public fields whose abstract setters leave it to the concrete
 * binding how each value reaches iconView and titleView.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract base of one l_about row: an icon, a title and the row's click listener.
 */
public abstract class AboutItemBinding extends ViewDataBinding {

    public final ImageView iconView;

    public final TextView titleView;

    public String title;

    public Drawable icon;

    public View.OnClickListener clickListener;

    public AboutItemBinding(Object bindingComponent, View root, int localFieldCount, ImageView iconView, TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.titleView = titleView;
    }

    public abstract void setTitle(String title);

    public abstract void setIcon(Drawable icon);

    public abstract void setOnClick(View.OnClickListener clickListener);
}
