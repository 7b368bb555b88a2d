/*
 * Holds the three views of an account login page, fixed at construction and passed with
 * localFieldCount to ViewDataBinding. There are no variables or setters, so callers write to the
 * views directly.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract base of one page of the login screen's account pager (f_account_login): picture,
 * number and name.
 */
public abstract class AccountLoginBinding extends ViewDataBinding {

    public final TextView msisdnTV;

    public final ImageView profilePicIV;

    public final TextView usernameTV;

    public AccountLoginBinding(Object bindingComponent, View root, int localFieldCount, TextView msisdnTV, ImageView profilePicIV, TextView usernameTV) {
        super(bindingComponent, root, localFieldCount);
        this.msisdnTV = msisdnTV;
        this.profilePicIV = profilePicIV;
        this.usernameTV = usernameTV;
    }
}
