/*
 * Base type for a header with a container and two animated text views. It holds the title and
 * subtitle strings that the subclass's setters store and its executeBindings writes to the views.
 * It declares setTitle so callers can set the title without knowing the subclass.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import gr.selmetix.mobilebroadband.view.AnimatedTextView;

public abstract class HeaderTitleBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout containerLayout;
    @NonNull
    public final AnimatedTextView subtitleView;
    @NonNull
    public final AnimatedTextView titleView;
    public String titleText;
    public String subtitleText;

    public HeaderTitleBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout containerLayout, AnimatedTextView subtitleView, AnimatedTextView titleView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.containerLayout = containerLayout;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }

    public abstract void setTitle(@Nullable String title);

}
