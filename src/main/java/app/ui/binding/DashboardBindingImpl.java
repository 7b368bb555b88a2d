package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import carbon.widget.RecyclerView;
import carbon.widget.RelativeLayout;

import gr.selmetix.common.model.WError;
import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout;

public class DashboardBindingImpl extends DashboardBinding  {

	@Nullable
	public static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	public static final SparseIntArray sViewsWithIds;
	static {
		// Ten slots: 0 coordinator, 1 profile image, 2 info, 3 share, 4 back, 5 title, 6 included
		// account picker, 7 header, 8 refresh layout, 9 list. The views found by id (7, 8, 9) keep
		// their tags.
		sIncludes = new ViewDataBinding.IncludedLayouts(10);
		sIncludes.setIncludes(0, new String[]{"l_account_picker"}, new int[]{6}, new int[]{R.layout.l_account_picker});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 7);
		sViewsWithIds.put(R.id.refresh_layout, 8);
		sViewsWithIds.put(R.id.dashboardRV, 9);
	}

	/**
	 * Bits: 0x1 accountPicker changed, 0x2 clickListener, 0x4 position, 0x8 count, 0x20 full
	 * invalidation. 0x40 to 0x200 are only set on the local copy in executeBindings.
	 */
	public long dirtyFlags = -1L;

	public DashboardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
	}
	private DashboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Local field count 1: slot 0 observes accountPicker.
		super(bindingComponent, root, 1
			, (FinitePagerBinding) bindings[6]
			, (RecyclerView) bindings[9]
			, (ImageView) bindings[3]
			, (ImageView) bindings[4]
			, (PowerRefreshLayout) bindings[8]
			, (CoordinatorLayout) bindings[0]
			, (ImageView) bindings[2]
			, (AppCompatImageView) bindings[1]
			, (RelativeLayout) bindings[7]
			, (TextView) bindings[5]
			);
		setContainedBinding(this.accountPicker);
		this.shareButton.setTag(null);
		this.backButton.setTag(null);
		this.coordinator.setTag(null);
		this.infoButton.setTag(null);
		this.profileImage.setTag(null);
		this.titleView.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				// The included picker is invalidated too, so it rebinds together with this layout.
				dirtyFlags = 0x20L;
		}
		accountPicker.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		if (accountPicker.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		boolean variableSet = true;
		// variable ids: 23 is clickListener, 28 is position, 12 is count, 6 is an error this layout does not bind
		if (23 == variableId) {
			setClickListener((android.view.View.OnClickListener) variable);
		}
		else if (28 == variableId) {
			// Casting to Integer and unboxing throws NullPointerException if the variable is null;
			// the same holds for count below.
			setPosition((java.lang.Integer) variable);
		}
		else if (12 == variableId) {
			setCount((java.lang.Integer) variable);
		}
		else if (6 == variableId) {
			WError error = (WError) variable;
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		synchronized(this) {
			dirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(23);
		super.requestRebind();
	}
	@Override
	public void setPosition(int Position) {
		this.position = Position;
		synchronized(this) {
			dirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(28);
		super.requestRebind();
	}
	@Override
	public void setCount(int Count) {
		this.count = Count;
		synchronized(this) {
			dirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(12);
		super.requestRebind();
	}

	@Override
	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		this.accountPicker.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onChangeAccountPicker((FinitePagerBinding) object, fieldId);
		}
		return false;
	}
	private boolean onChangeAccountPicker(FinitePagerBinding AccountPicker, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
					dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		int titleViewVisibility = 0;
		java.lang.String countText = null;
		boolean position0 = false;
		int infoButtonVISIBLEGONE = 0;
		boolean countGT0 = false;
		android.view.View.OnClickListener clickListener = this.clickListener;
		int position = this.position;
		int count = this.count;


		if ((dirtyFlags & 0x24L) != 0) {


				// infoButton is shown only when position is above zero. Position 0 or a negative
				// value sets it to GONE.
				position0 = position > 0;
			if((dirtyFlags & 0x24L) != 0) {
				if(position0) {
						dirtyFlags |= 0x80L;
				}
				else {
						dirtyFlags |= 0x40L;
				}
			}
				infoButtonVISIBLEGONE = position0 ? android.view.View.VISIBLE : android.view.View.GONE;
		}
		if ((dirtyFlags & 0x28L) != 0) {


				// count becomes decimal text, e.g. 3 gives "3". With count 0 or below the text is
				// still set, e.g. "0", but the title is hidden.
				countText = java.lang.Integer.toString(count);


				countGT0 = count > 0;
			if((dirtyFlags & 0x28L) != 0) {
				if(countGT0) {
						dirtyFlags |= 0x200L;
				}
				else {
						dirtyFlags |= 0x100L;
				}
			}
				titleViewVisibility = countGT0 ? android.view.View.VISIBLE : android.view.View.GONE;
		}
		// One listener instance goes to the picker and to all four image views. Passing null
		// clears it on those four views.
		if ((dirtyFlags & 0x22L) != 0) {

			this.accountPicker.setClickListener(clickListener);
			this.shareButton.setOnClickListener(clickListener);
			this.backButton.setOnClickListener(clickListener);
			this.infoButton.setOnClickListener(clickListener);
			this.profileImage.setOnClickListener(clickListener);
		}
		if ((dirtyFlags & 0x24L) != 0) {

			this.infoButton.setVisibility(infoButtonVISIBLEGONE);
		}
		if ((dirtyFlags & 0x28L) != 0) {

			androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, countText);
			this.titleView.setVisibility(titleViewVisibility);
		}
		// The picker's bindings run last, so the listener pushed above applies in this same pass.
		executeBindingsOn(accountPicker);
	}
}
