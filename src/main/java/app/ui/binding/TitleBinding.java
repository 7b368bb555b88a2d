/*
 * Declares a title layout binding with one text view and a text variable, which subclasses set
 * through setText.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class TitleBinding extends ViewDataBinding {

	public static final int NONE;

	static {
		NONE = 0;
	}

	@NonNull
	public final TextView titleView;

	/**
	 * Starts null and is written by TitleBindingImpl.setText.
	 */
	public String text;

	public TitleBinding(Object bindingComponent, View root, int localFieldCount, TextView titleViewParam) {

		super(bindingComponent, root, localFieldCount);

		this.titleView = titleViewParam;
	}

	public abstract void setText(@Nullable java.lang.String text);
}
