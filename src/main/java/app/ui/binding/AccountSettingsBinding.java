/*
 * Declares the account settings panel's four views for its binding, plus the flag and click
 * listener that the binding's setters store and then apply to the views.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract base of the account settings panel (l_account_settings): the account's picture,
 * number and name, and the language, communication settings and logout rows.
 */
public abstract class AccountSettingsBinding extends ViewDataBinding {

    public final ImageView profilePicIV;

    public final View rootL;

    public final TextView msisdnTV;

    public final TextView usernameTV;

    /**
     * flag and clickListener are read at the next rebind; change them through setFlag and
     * setClickListener, because a direct write schedules nothing.
     */
    public Drawable flag;

    public View.OnClickListener clickListener;

    public AccountSettingsBinding(Object bindingComponent, View root, int localFieldCount, TextView msisdnTV, ImageView profilePicIV, View rootL, TextView usernameTV) {
        super(bindingComponent, root, localFieldCount);
        this.profilePicIV = profilePicIV;
        this.rootL = rootL;
        this.msisdnTV = msisdnTV;
        this.usernameTV = usernameTV;
    }

    public abstract void setFlag(Drawable flag);

    public abstract void setClickListener(View.OnClickListener clickListener);
}
