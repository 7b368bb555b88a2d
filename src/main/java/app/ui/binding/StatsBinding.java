/*
 * Declares a statistics block with three label and value text views, all AutoResizeTextView. It
 * also holds ten variables: a label string and a value string for each of the three rows, plus
 * four drawables. The constructor only assigns the six final views. Every variable field starts
 * null, and this class declares no setters for them.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import gr.selmetix.mobilebroadband.view.AutoResizeTextView;

public abstract class StatsBinding extends ViewDataBinding {

	@NonNull
	public final AutoResizeTextView firstLabelView;

	@NonNull
	public final AutoResizeTextView firstValueView;

	@NonNull
	public final AutoResizeTextView secondLabelView;

	@NonNull
	public final AutoResizeTextView secondValueView;

	@NonNull
	public final AutoResizeTextView thirdLabelView;

	@NonNull
	public final AutoResizeTextView thirdValueView;

	public String firstLabel;

	public String firstValue;

	public String secondLabel;

	public String secondValue;

	public String thirdLabel;

	public String thirdValue;

	/**
	 * There are four icon fields against three label and value pairs, and the constructor takes no
	 * icon view.
	 */
	public android.graphics.drawable.Drawable firstIcon;

	public android.graphics.drawable.Drawable secondIcon;

	public android.graphics.drawable.Drawable thirdIcon;

	public android.graphics.drawable.Drawable fourthIcon;

	public StatsBinding(Object bindingComponent, View root, int localFieldCount, AutoResizeTextView firstLabelViewParam, AutoResizeTextView firstValueViewParam, AutoResizeTextView secondLabelViewParam, AutoResizeTextView secondValueViewParam, AutoResizeTextView thirdLabelViewParam, AutoResizeTextView thirdValueViewParam) {

		super(bindingComponent, root, localFieldCount);

		this.firstLabelView = firstLabelViewParam;
		this.firstValueView = firstValueViewParam;
		this.secondLabelView = secondLabelViewParam;
		this.secondValueView = secondValueViewParam;
		this.thirdLabelView = thirdLabelViewParam;
		this.thirdValueView = thirdValueViewParam;
	}
}
