/*
 * Holds the views of a card layout together with a click listener that concrete subclasses apply
 * through setClickListener, and inflate builds the binding from the f_account layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import gr.selmetix.mobilebroadband.view.SquareImageView;

public abstract class ItemCardBinding extends ViewDataBinding {

    public static final int LAYOUT_VARIANT = 0;

    public View.OnClickListener clickListener;

    public final ImageView activeIcon;

    public final TextView titleText;

    public final SquareImageView profileImage;

    public final ActionButton settingsButton;

    public final TextView subtitleText;

    public ItemCardBinding(Object obj, View view, int i, ImageView imageview, TextView textview, SquareImageView squareimageview,
                           ActionButton actionbutton, TextView textview1) {
        // The int is passed to ViewDataBinding unchanged, and the views are stored in the order
        // they are given.
        super(obj, view, i);
        activeIcon = imageview;
        titleText = textview;
        profileImage = squareimageview;
        settingsButton = actionbutton;
        subtitleText = textview1;
    }

    public abstract void setClickListener(View.OnClickListener onclicklistener);

    public static ItemCardBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        // Passes no DataBindingComponent, and the returned type depends on which binding is
        // generated for f_account.
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.f_account, parent, attachToParent, null);
    }
}
