/*
 * Declares the views of the info page that a concrete binding hands in through the constructor. It
 * also holds the clickListener variable, whose abstract setter the concrete class implements to
 * wire the included button.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Abstract base of the info page (f_generic_info): a header image in a collapsing toolbar, a
 * text and an action button (l_button, id buttonL).
 */
public abstract class FGenericInfoBinding extends ViewDataBinding {

    /**
     * Binding of the included l_button; GenericInfoBinding attaches clickListener to its root
     * view.
     */
    public final ButtonBinding buttonL;

    public final CollapsingToolbarLayout collapsingToolbar;

    public final ImageView header;

    public final TextView titleTV;

    public final Toolbar toolbar;

    public View.OnClickListener clickListener;

    public FGenericInfoBinding(Object bindingComponent, View root, int localFieldCount, ButtonBinding buttonL, CollapsingToolbarLayout collapsingToolbar, ImageView header, TextView titleTV, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.buttonL = buttonL;
        this.collapsingToolbar = collapsingToolbar;
        this.header = header;
        this.titleTV = titleTV;
        this.toolbar = toolbar;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);
}
