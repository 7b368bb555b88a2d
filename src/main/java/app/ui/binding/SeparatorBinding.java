/*
 * Declares the separator row's views (an icon image, a separator view and a title text) plus the
 * text, click listener and icon variables, which a subclass sets through the three abstract
 * setters.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class SeparatorBinding extends ViewDataBinding {

	@NonNull
	public final ImageView iconView;

	@NonNull
	public final View separatorView;

	@NonNull
	public final TextView titleView;

	/**
	 * Variables start null. SeparatorBindingImpl's setters write them and its executeBindings
	 * reads them.
	 */
	public String text;

	public View.OnClickListener clickListener;

	public Drawable icon;

	public SeparatorBinding(Object bindingComponent, View root, int localFieldCount, ImageView iconViewParam, View separatorViewParam, TextView titleViewParam) {

		super(bindingComponent, root, localFieldCount);

		this.iconView = iconViewParam;
		this.separatorView = separatorViewParam;
		this.titleView = titleViewParam;
	}

	public abstract void setClickListener(@Nullable android.view.View.OnClickListener clickListener);
	public abstract void setIcon(@Nullable android.graphics.drawable.Drawable icon);
	public abstract void setText(@Nullable java.lang.String text);
}
