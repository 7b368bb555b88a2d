/*
 * Connects the dashboard layout to a shared click listener, a speed test count and an unread
 * count. mapBindings fills a 10-slot array from the root, and the private constructor passes that
 * array to the base class. Each setter stores its value, sets a dirty bit under the lock and
 * requests a rebind. executeBindings then takes and clears the bits and updates only the views
 * they mark. The included account picker is invalidated, checked for pending work, given the
 * lifecycle owner and executed along with this binding.
 */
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

import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout;

public class DashboardBindingImpl extends DashboardBinding  {

	@Nullable
	public static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	public static final SparseIntArray sViewsWithIds;
	static {
		// Ten slots match the count passed to mapBindings. Slot 0, the root, includes the
		// l_account_picker layout, whose binding lands in slot 6.
		sIncludes = new ViewDataBinding.IncludedLayouts(10);
		sIncludes.setIncludes(0, new String[]{"l_account_picker"}, new int[]{6}, new int[]{R.layout.l_account_picker});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 7);
		sViewsWithIds.put(R.id.refresh_layout, 8);
		sViewsWithIds.put(R.id.dashboardRV, 9);
	}

	/**
	 * Bits: 0x1 accountPicker changed, 0x2 clickListener, 0x4 speedTestCount, 0x8 unreadCount, 0x20 full
	 * invalidation. 0x40 to 0x200 are only set on the local copy in executeBindings.
	 */
	public long dirtyFlags = -1L;

	public DashboardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
	}
	private DashboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The 1 is the local field count, matching the single case in onFieldChange, where local
		// field 0 is the account picker. Slot 0 is the root CoordinatorLayout.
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
		this.logoImage.setTag(null);
		this.inboxButton.setTag(null);
		this.coordinator.setTag(null);
		this.speedTestsButton.setTag(null);
		this.profileImage.setTag(null);
		this.unreadText.setTag(null);
		setRootTag(root);
		// Starts from the full-invalidation bit, so the first executeBindings sets every bound
		// view.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				// Assignment rather than OR drops any pending bits. No update is lost, because
				// every mask tested in executeBindings contains 0x20.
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
		// variable ids: 23 is clickListener, 28 is speedTestCount, 12 is unreadCount, 6 is an error this layout does not bind
		if (23 == variableId) {
			setClickListener((android.view.View.OnClickListener) variable);
		}
		else if (28 == variableId) {
			// Casting to Integer and unboxing throws NullPointerException if the variable is null;
			// the same holds for unreadCount below.
			setSpeedTestCount((java.lang.Integer) variable);
		}
		else if (12 == variableId) {
			setUnreadCount((java.lang.Integer) variable);
		}
		else if (6 == variableId) {
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
		// The value is stored before the dirty bit is set, so a pass that sees 0x2 reads the new
		// listener. Property id 23 matches the id used in setVariable.
		this.clickListener = clickListener;
		synchronized(this) {
			dirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(23);
		super.requestRebind();
	}
	@Override
	public void setSpeedTestCount(int SpeedTestCount) {
		this.speedTestCount = SpeedTestCount;
		synchronized(this) {
			dirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(28);
		super.requestRebind();
	}
	@Override
	public void setUnreadCount(int UnreadCount) {
		this.unreadCount = UnreadCount;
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
		// The flags are copied and cleared under the lock. A setter called during this pass
		// therefore sets its bit for the next pass instead of losing it.
		synchronized(this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		int unreadTextVisibility = 0;
		java.lang.String unreadCountText = null;
		boolean hasSpeedTests = false;
		int speedTestsButtonVisibility = 0;
		boolean hasUnread = false;
		android.view.View.OnClickListener clickListener = this.clickListener;
		int speedTestCount = this.speedTestCount;
		int unreadCount = this.unreadCount;


		// 0x24 is the speedTestCount bit or full invalidation. Example: setSpeedTestCount(2)
		// leaves 0x4, so hasSpeedTests is true and the button becomes VISIBLE;
		// setSpeedTestCount(0) gives GONE.
		if ((dirtyFlags & 0x24L) != 0) {


				// speedTestsButton is shown only when speedTestCount is above zero. A count of 0 or a negative
				// value sets it to GONE.
				hasSpeedTests = speedTestCount > 0;
			if((dirtyFlags & 0x24L) != 0) {
				if(hasSpeedTests) {
						dirtyFlags |= 0x80L;
				}
				else {
						dirtyFlags |= 0x40L;
				}
			}
				speedTestsButtonVisibility = hasSpeedTests ? android.view.View.VISIBLE : android.view.View.GONE;
		}
		// 0x28 is the unreadCount bit or full invalidation.
		if ((dirtyFlags & 0x28L) != 0) {


				// unreadCount becomes decimal text, e.g. 3 gives "3". With unreadCount 0 or below the text is
				// still set, e.g. "0", but the title is hidden.
				unreadCountText = java.lang.Integer.toString(unreadCount);


				hasUnread = unreadCount > 0;
			if((dirtyFlags & 0x28L) != 0) {
				if(hasUnread) {
						dirtyFlags |= 0x200L;
				}
				else {
						dirtyFlags |= 0x100L;
				}
			}
				unreadTextVisibility = hasUnread ? android.view.View.VISIBLE : android.view.View.GONE;
		}
		// 0x22 is the clickListener bit or full invalidation. One listener serves the picker and
		// four views, so it has to tell them apart by the View it receives. A null listener is
		// passed to all of them as is.
		if ((dirtyFlags & 0x22L) != 0) {

			this.accountPicker.setClickListener(clickListener);
			this.logoImage.setOnClickListener(clickListener);
			this.inboxButton.setOnClickListener(clickListener);
			this.speedTestsButton.setOnClickListener(clickListener);
			this.profileImage.setOnClickListener(clickListener);
		}
		// The visibility locals start at 0, which equals View.VISIBLE. They are therefore applied
		// only under the same mask that computed them.
		if ((dirtyFlags & 0x24L) != 0) {

			this.speedTestsButton.setVisibility(speedTestsButtonVisibility);
		}
		if ((dirtyFlags & 0x28L) != 0) {

			androidx.databinding.adapters.TextViewBindingAdapter.setText(this.unreadText, unreadCountText);
			this.unreadText.setVisibility(unreadTextVisibility);
		}
		// Runs the picker's own bindings last, after it has received the listener above.
		executeBindingsOn(accountPicker);
	}
}
