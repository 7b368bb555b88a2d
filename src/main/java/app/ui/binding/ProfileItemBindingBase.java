/*
 * Declares the contract every row binding must meet: it keeps the four row views found at
 * inflation and leaves each setter to a subclass, so a parent screen can drive any row only
 * through these setters and never through its views' values.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract base of one l_terms_item row: a picture, a name line, a subtitle line and an action
 * icon whose tag tells the handler which row was tapped.
 */
public abstract class ProfileItemBindingBase extends ViewDataBinding {

    public final AppCompatImageView ivProfilePic;

    public final AppCompatImageView ivAction;

    public final TextView tvSubtitle;

    public final TextView tvUsername;

    /**
     * The setters below are abstract, so storing these values and turning them into view state is
     * left to a subclass.
     */
    public boolean enabled;

    public String username;

    public String title;

    public View.OnClickListener clickListener;

    public Drawable placeholder;

    public String subtitle;

    public ProfileItemBindingBase(Object bindingComponent, View root, int localFieldCount, AppCompatImageView ivProfilePic,
                                  AppCompatImageView ivAction, TextView tvSubtitle, TextView tvUsername) {
        // localFieldCount passes straight to the parent binding; the four views are stored as
        // given, with no checks.
        super(bindingComponent, root, localFieldCount);
        this.ivProfilePic = ivProfilePic;
        this.ivAction = ivAction;
        this.tvSubtitle = tvSubtitle;
        this.tvUsername = tvUsername;
    }

    public abstract void setEnabled(boolean enabled);

    public abstract void setUsername(String username);

    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setPlaceholder(Drawable placeholder);

    public abstract void setTitle(String title);

    public abstract void setSubtitle(String subtitle);
}
