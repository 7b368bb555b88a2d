/*
 * Declares the action dialog's views, its two nested button bindings, and the loggedIn and
 * clickListener values that the implementing binding turns into view updates. Callers get an
 * instance from inflate and drive it through the abstract setters, which schedule the rebind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;

import carbon.widget.ConstraintLayout;

public abstract class ActionDialogBinding extends ViewDataBinding {

	public static final int NONE;

	static {
		NONE = 0;
	}

	@NonNull
	public final ConstraintLayout container;

	@NonNull
	public final ImageView logo;

	@NonNull
	public final CardBinding noButton;

	@NonNull
	public final TextView subtitleView;

	@NonNull
	public final TextView titleView;

	@NonNull
	public final TextView userInfoView;

	@NonNull
	public final CardBinding yesButton;

	/**
	 * Change loggedIn and clickListener through the abstract setters; writing a field directly
	 * sets no dirty flag.
	 */
	public boolean loggedIn;

	/**
	 * Protected, so code outside the package and its subclasses reads it through getClickListener
	 * and changes it only through setClickListener.
	 */
	protected View.OnClickListener clickListener;

	/**
	 * The scroll view, the three relative layouts, imageView5 and the percent layout are accepted
	 * but not stored. Of the two image views only imageView11 is kept, as logo.
	 */
	public ActionDialogBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout container, ScrollView scrollView3, RelativeLayout relativeLayout6, RelativeLayout relativeLayout10, ImageView imageView11, ImageView imageView5, CardBinding noButton, PercentRelativeLayout percentRelativeLayout7, TextView subtitleView, TextView titleView, TextView userInfoView, CardBinding yesButton) {

		super(bindingComponent, root, localFieldCount);

		this.container = container;
		this.logo = imageView11;
		this.noButton = noButton;
		this.subtitleView = subtitleView;
		this.titleView = titleView;
		this.userInfoView = userInfoView;
		this.yesButton = yesButton;
	}

	public abstract void setLoggedIn(boolean loggedIn);
	public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

	/**
	 * Returns the stored value; the buttons receive a new value only at the next rebind.
	 */
	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * Inflates f_dialog through the data binding library, which builds the matching binding and
	 * maps its views; attachToParent decides whether the inflated root is added to parent.
	 */
	public static ActionDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent, Object bindingComponent) {
		return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.f_dialog, parent, attachToParent, bindingComponent);
	}
}
