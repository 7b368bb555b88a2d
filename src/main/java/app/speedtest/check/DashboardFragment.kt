/*
 * Shows the dashboard for the signed-in user: a grid of configurable items, a pull-to-refresh
 * header, and a bottom sheet that holds an account pager and an account settings panel. Data comes
 * through the activity-scoped SessionViewModel. The user-status LiveData drives the refresh
 * indicator, the accounts pager and the speed-test shortcut, and the dashboard-config LiveData
 * fills the grid adapter. A refresh logs in an account when no status is loaded yet; otherwise it
 * fetches the status again. The sheet moves between collapsed, anchor and expanded through clicks,
 * EventBus events and the back key, and its behavior reports each change back through callbacks.
 * onCreateView stores the sheet behavior that onActivityCreated then reads, so that order is
 * required.
 */
package app.speedtest.check

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.network.ApiResult
import app.adapter.AccountAdapter
import app.adapter.DashboardAdapter
import app.util.AppUtils
import app.dialog.ActionDialogFragment
import app.ui.binding.DashboardBinding
import app.deeplink.DeepLinkRouter
import app.elevation.GridSpacingItemDecoration
import app.elevation.ScrollElevationListener
import app.elevation.click.DimensionUtil
import app.elevation.click.ProfileImageLoader
import app.speedtest.view.refresh.OnRefreshListener
import app.speedtest.view.transformer.ScalePageTransformer
import app.viewmodel.SessionViewModel
import co.syvitro.opal.sdk.analytics.OpalAnalytics
import co.syvitro.opal.sdk.model.error.OpalError
import co.syvitro.opal.sdk.push.inbox.OpalInbox
import co.syvitro.opal.sdk.push.inbox.OpalInboxObserver
import co.syvitro.opal.sdk.push.model.InboxMessage
import gr.selmetix.common.WApplication
import gr.selmetix.common.configuration.model.DashboardConfig
import gr.selmetix.common.model.SpeedTest
import gr.selmetix.common.model.User
import gr.selmetix.common.model.UserStatus
import gr.selmetix.common.model.WError
import gr.selmetix.mobilebroadband.MB
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.BaseActivity
import gr.selmetix.mobilebroadband.event.DashboardEvent
import gr.selmetix.mobilebroadband.event.DashboardScrollEvent
import gr.selmetix.mobilebroadband.util.CustomBottomSheetBehavior
import gr.selmetix.mobilebroadband.util.helper.PreloadingGridLayoutManager
import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout
import gr.selmetix.mobilebroadband.view.refresh.RefreshView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Vector

/**
 * Acts as its own click listener, bottom-sheet callback, inbox observer and refresh-view loading
 * callback, so one instance receives all of these events.
 */
class DashboardFragment : BaseFragment(), View.OnClickListener, CustomBottomSheetBehavior.BottomSheetCallback, OpalInboxObserver,

    RefreshView.LoadingCallback {
    /**
     * Set in every onCreateView. Every handler below reads it, so each one needs the view to
     * exist.
     */
    private lateinit var binding: DashboardBinding
    /**
     * Taken from the sheet's CoordinatorLayout params in onCreateView. Most code below unwraps it
     * with !!, so it must be set before those calls.
     */
    private var bottomSheetBehavior: CustomBottomSheetBehavior<View>? = null
    private var accountsAdapter: AccountAdapter? = null
    /**
     * The accounts query being observed now. refreshAccounts swaps it out so only one query feeds
     * the pager at a time.
     */
    private var accounts: LiveData<List<User>>? = null
    private var layoutManager: PreloadingGridLayoutManager? = null
    private var itemDecoration: GridSpacingItemDecoration? = null
    private var paddingMedium: Int = 0
    private var scrollListener: ScrollElevationListener? = null
    /**
     * First speed test of the last successful status. It stays null until then, and while it is
     * null the speed-tests click does nothing.
     */
    private var speedTest: SpeedTest? = null
    private var dashboardAdapter: DashboardAdapter? = null
    /**
     * Shared with the host activity, so status and config survive this fragment's view being
     * rebuilt.
     */
    private val viewModel: SessionViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole life, not just while it has a view.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, 
        savedInstanceState: Bundle?
    ): View? {
        binding = DashboardBinding.inflate(inflater, container, false)
        binding.setClickListener(this)
        binding.headerLayout.elevation = 0f
        binding.accountPicker.pager.overScrollMode = View.OVER_SCROLL_NEVER
        // Keeps the adapter's selected position in step with the page the user swipes to.
        binding.accountPicker.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                accountsAdapter?.selectedPosition = position
            }
        })

        // Pull-to-refresh is wired only when a user is signed in. With no user the layout is
        // disabled and never triggers onRefresh.
        if (WApplication.currentUser != null) {
            val refreshView = RefreshView(binding.root.context)
            refreshView.setLoadingCallback(this)

            binding.refreshLayout.headerView = refreshView
            binding.refreshLayout.refreshHeader = refreshView
            binding.refreshLayout.addView(refreshView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            binding.refreshLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefreshStart() {
                    // At refresh start the header loses its elevation and scroll listeners are
                    // removed, so list movement during the pull cannot raise the header again.
                    ViewCompat.setElevation(binding.headerLayout, 0.0F)
                    binding.list.clearOnScrollListeners()
                }

                override fun onRefresh(vararg data: Any?) {
                    binding.list.clearOnScrollListeners()

                    val typedValue: TypedValue = TypedValue()
                    val padding =
                        if (context!!.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
                            TypedValue.complexToDimensionPixelSize(typedValue.data,context!!.getResources().getDisplayMetrics()) else 0
                    binding.list.setPadding(0, 0, 0, padding)


                    // With no status loaded, the refresh logs in an account: the User passed as
                    // the first data item if there is one, else the current user. With a status
                    // already loaded, and a signed-in user, it only fetches the status again.
                    if (viewModel.userStatusLiveData.getValue() == null) {
                        val user = if(data.isNotEmpty() && data[0] is User )  (data[0] as User) else WApplication.currentUser
                            switchAccount(user)
                    } else {
                        if(WApplication.currentUser != null)
                            viewModel.refreshUserStatus()
                    }
                }

                override fun onCancel() {
                    // A cancelled pull puts back the elevation listener that onRefreshStart
                    // removed. The one-pixel scroll gives that listener a scroll to react to.
                    binding.list.addOnScrollListener(scrollListener!!)
                    binding.list.scrollBy(0, -1)
                }

                override fun onRefreshFinish() {
                }
            })
        } else {
            binding.refreshLayout.isEnabled = false
        }

        // Precondition: the bottom sheet must sit in a CoordinatorLayout and use
        // CustomBottomSheetBehavior. If either is missing, creating the view throws.
        val params = binding.accountPicker.bottomSheet.layoutParams
        if (params !is CoordinatorLayout.LayoutParams) {
            throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
        }

        @Suppress("UNCHECKED_CAST")
        val behavior = params.behavior as? CustomBottomSheetBehavior<View>
                ?: throw IllegalArgumentException("The view is not associated with CustomBottomSheetBehavior")

        bottomSheetBehavior = behavior
        // The behavior's callback list may not exist yet. It is created here before this fragment
        // adds itself as a listener.
        if (behavior.mCallbacks == null) {
            behavior.mCallbacks = Vector()
        }
        behavior.mCallbacks.add(this)

        // If neither check holds, the inbox button keeps the visibility set in the layout.
        if (MB.isInboxEnabled(binding.root.context))
            binding.inboxButton.visibility = View.VISIBLE
        else if (MB.isInboxDisabled(binding.root.context))
            binding.inboxButton.visibility = View.GONE

        return binding.root
    }

    override fun onCleanup() {

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Set before super so the base class sees the screen name during its own
        // onActivityCreated.
        screenName = "Dashboard"
        super.onActivityCreated(savedInstanceState)
        paddingMedium = resources.getDimensionPixelSize(R.dimen.padding_medium)

        with(bottomSheetBehavior!!) {
            val anchorOffsetDp = 348
            // The anchor point is the display height minus the pixel value returned for 348 by
            // DimensionUtil.dpToPx. onSheetSlide compares the sheet's top edge against it.
            mAnchorPoint = requireActivity().window.windowManager.defaultDisplay.height - DimensionUtil.dpToPx(resources, anchorOffsetDp)
            scrollListener = ScrollElevationListener(binding.headerLayout)


            // A peek height of 0 hides the sheet fully when collapsed. The maximum offset is the
            // parent's height.
            mPeekHeight = 0
            mMaxOffset = mParentHeight
        }

        // Guarded so the layout manager and decoration are created and added only once per
        // view.
        if (itemDecoration == null) {
            // The same span count of 100 goes to both the layout manager and the spacing
            // decoration, so spacing is computed on the grid the layout uses.
            layoutManager = PreloadingGridLayoutManager(activity, 100)
            itemDecoration = GridSpacingItemDecoration(100, paddingMedium, false, 0, layoutManager!!)
            binding.list.addItemDecoration(itemDecoration!!)
        }

        ProfileImageLoader.loadProfileImage(
                WApplication.currentUser,
                R.drawable.img_profile_default,
                binding.accountPicker.accountSettings.profilePicIV
        )

        // The string "1" selects the en flag drawable; any other language code shows the gr one.
        if (WApplication.languageCode == "1") binding.accountPicker.accountSettings.setFlag(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_en)
        ) else binding.accountPicker.accountSettings.setFlag(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_gr)
        )

        val args = arguments

        // With arguments that carry a User and no loaded status, an auto refresh is queued, which
        // ends in switchAccount through onRefresh. In every other case with arguments, only the
        // account pager is reloaded.
        if (args != null) {
            if (args.containsKey(User::class.java.canonicalName)) {
                if (viewModel.userStatusLiveData.getValue() == null) {
                    binding.refreshLayout.autoRefreshPending = true
                    binding.refreshLayout.autoRefresh()
                } else {
                    refreshAccounts(false)
                }
            } else {
                refreshAccounts(false)
            }
        }
        else {
            // With no arguments and no status, an auto refresh starts only if a user is signed in.
            // With a status already present, the header, pager and "last update" text are restored
            // at once, without a network call.
            if (viewModel.userStatusLiveData.getValue() == null) {
                if(WApplication.currentUser != null)
                    binding.refreshLayout.setAutoRefresh(true)
            } else {
                updateThumbnail()
                refreshAccounts(false)
                binding.refreshLayout.finishRefresh(
                        true,
                        2000,
                        String.format(
                                getString(R.string.last_update),
                                try {
                                    // If formatting throws, the fallback is Date.toGMTString, so a
                                    // timestamp always appears in the header text.
                                    SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date())
                                } catch (e: java.lang.Exception) {
                                    Date().toGMTString()
                                }
                        )
                )
            }
        }

        // Each non-null account hint reloads the profile image, thumbnail and pager. A null hint
        // is ignored.
        database.userDao().getAccountHint().observe(viewLifecycleOwner, Observer { accountHint ->
            if (accountHint != null) {
                ProfileImageLoader.loadProfileImage(
                        accountHint,
                        R.drawable.img_profile_default,
                        binding.accountPicker.accountSettings.profilePicIV
                )
                updateThumbnail()
                refreshAccounts(false)
            }
        })

        // Null values, which switchAccount sets on purpose, and any result that is neither Success
        // nor Failure fall to the empty else branch.
        viewModel.userStatusLiveData.observe(viewLifecycleOwner, Observer { resource ->
            when (resource) {
                is ApiResult.Success -> {
                    ProfileImageLoader.loadProfileImage(
                            WApplication.currentUser,
                            R.drawable.img_profile_default,
                            binding.accountPicker.accountSettings.profilePicIV
                    )
                    // The inbox subscription begins only after a successful status. onDestroy ends
                    // it.
                    OpalInbox.subscribeForInbox(this@DashboardFragment)
                    // True here means an open sheet is collapsed and the pager returns to page 0
                    // before the accounts list is rebuilt.
                    refreshAccounts(true)
                    val speedTests = (resource.body as UserStatus).status.speedTests
                    // A missing speed-test list counts as 0. Only the first test is kept, for the
                    // speed-tests button.
                    binding.setSpeedTestCount(speedTests?.size ?: 0)
                    speedTest = speedTests?.firstOrNull()
                }

                is ApiResult.Failure -> {
                    // The error is cast to WError without a check, so a Failure must carry one.
                    // Inactive accounts get action dialog type 18 and invalid credentials go to
                    // showError. Every other error disables refresh, ends it as failed with the
                    // error's message, and reloads accounts.
                    val error = resource.error as WError
                    if (!android.text.TextUtils.isEmpty(error.code) && (error.code.equals(
                            WError.ErrorCode.INACTIVE_ACCOUNT
                        ))
                    ) {
                        val context: Context? = requireContext()
                        if (context != null) {
                            val bundle = Bundle()
                            bundle.putSerializable(
                                WError::class.java.canonicalName,
                                error
                            )
                            // Type 18 is passed to the dialog under the "EXTRA_TYPE" key, next to
                            // the serialized error.
                            bundle.putInt("EXTRA_TYPE", 18)
                            val dialog = ActionDialogFragment()
                            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
                            dialog.arguments = bundle
                            // Requires the context to be a BaseActivity. The fade animations apply
                            // to the dialog's show and dismiss transactions.
                            val transaction = (context as BaseActivity).supportFragmentManager.beginTransaction()
                                .setCustomAnimations(
                                    android.R.anim.fade_in, android.R.anim.fade_out,
                                    android.R.anim.fade_in, android.R.anim.fade_out
                                )
                            dialog.show(transaction, ActionDialogFragment::class.java.canonicalName)
                        }
                    }
                    else if (!android.text.TextUtils.isEmpty(error.code) && error.code == WError.ErrorCode.LOGIN_INVALID_CREDENTIALS)
                        showError(error)
                    else {
                        binding.refreshLayout.setRefreshEnable(false)
                        binding.refreshLayout.finishRefresh(false, 0, error.getMessage(binding.refreshLayout.context))
                        refreshAccounts(false)
                    }
                }
                else -> {}
            }
        })

        viewModel.dashboardConfigLiveData.observe(viewLifecycleOwner, Observer { resource ->
            when (resource) {
                is ApiResult.Success -> {
                    val configuration =
                            resource.body as DashboardConfig

                    // The span lookup is rebuilt from every new config, so item widths follow the
                    // latest list even when the adapter is reused.
                    val availableItems = configuration.getAllItems()

                    layoutManager!!.spanSizeLookup =
                            ItemSpanLookup(availableItems)

                    // The view's first config attaches the layout manager and adapter. Later configs
                    // update the existing adapter in place.
                    val adapter = dashboardAdapter
                    if (adapter == null) {
                        binding.list.layoutManager = layoutManager
                        dashboardAdapter =
                            DashboardAdapter(navigationManager, availableItems.toMutableList())
                        binding.list.adapter = dashboardAdapter
                    } else if (availableItems != null) {
                        // The diff is computed against the old items before they are replaced.
                        // Computing it after the clear would compare the new list with itself.
                        val diffResult = DiffUtil.calculateDiff(adapter.DashboardDiffCallback(adapter.items, availableItems))
                        adapter.items.clear()
                        adapter.items.addAll(availableItems)
                        // Grid height is recalculated once the new items are in place and before
                        // updates are dispatched.
                        adapter.updateGridHeight()
                        diffResult.dispatchUpdatesTo(adapter)
                        adapter.notifyDataSetChanged()
                    }

                    // The refresh indicator ends successfully only once the status is also a
                    // Success. A config that arrives first leaves the header refreshing.
                    if (viewModel.userStatusLiveData.getValue() is ApiResult.Success) {
                        binding.refreshLayout.setRefreshEnable(true)
                        binding.refreshLayout.finishRefresh(
                                true,
                                2000,
                                String.format(
                                        getString(R.string.last_update),
                                        try {
                                            SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date())
                                        } catch (e: java.lang.Exception) {
                                            Date().toGMTString()
                                        }
                                )
                        )
                    }
                }
                else -> {}
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The root view must be focusable and focused to receive key events, including back,
        // through the listener set below.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Back is handled only when this is the only back-stack entry, and only on key up.
                // An expanded or anchored sheet is collapsed and the event is consumed; any other state
                // lets back pass through.
                if (requireActivity().supportFragmentManager.backStackEntryCount == 1) { // root  fragment
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (bottomSheetBehavior != null && bottomSheetBehavior!!.mState == CustomBottomSheetBehavior.STATE_EXPANDED) {
                                collapseBottomSheet()
                                return true
                            }

                            // Reaching this point means the sheet is not expanded. Here
                            // bottomSheetBehavior is unwrapped with !!, which relies on it having
                            // been set in onCreateView.
                            if (bottomSheetBehavior!!.mState != CustomBottomSheetBehavior.STATE_ANCHOR_POINT) {
                                return false
                            }

                            collapseBottomSheet()
                            return true
                        }
                    }
                }
                return false
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The list's and the pager's state belongs to this view: a rebuilt view builds its own.
        dashboardAdapter = null
        // A null itemDecoration lets the guarded block in onActivityCreated build and add a new
        // layout manager and decoration for the next view.
        layoutManager = null
        itemDecoration = null
        accountsAdapter = null
    }

    /**
     * The anchor point shows the accounts title and hides the settings panel. Expanded shows the
     * settings panel and lays the sheet out again. Collapsed, the state collapseBottomSheet sets,
     * hides the panel and reloads accounts.
     */
    override fun onSheetStateChanged(bottomSheet: View, newState: Int) {
        // Only these three states are handled; any other state leaves the sheet's views as they
        // are.
        when (newState) {
            CustomBottomSheetBehavior.STATE_ANCHOR_POINT -> {
                binding.accountPicker.title.setText(R.string.accounts_title)
                binding.accountPicker.accountSettings.rootL.setClickable(false)
                binding.accountPicker.accountSettings.rootL.setAlpha(0f)
                binding.accountPicker.accountSettings.rootL.setVisibility(View.GONE)
            }

            CustomBottomSheetBehavior.STATE_EXPANDED -> {

                binding.accountPicker.title.setText(R.string.account_settings_title)

                binding.accountPicker.accountSettings.rootL.setClickable(true)

                binding.accountPicker.accountSettings.rootL.setAlpha(1f)

                binding.accountPicker.accountSettings.rootL.setVisibility(View.VISIBLE)
                // Lays the sheet out again under the coordinator with left-to-right direction,
                // after the settings panel becomes visible.
                bottomSheetBehavior!!.onLayoutChild(binding.coordinator, binding.accountPicker.bottomSheet, View.LAYOUT_DIRECTION_LTR)
            }

            CustomBottomSheetBehavior.STATE_COLLAPSED -> {
                binding.accountPicker.accountSettings.rootL.setClickable(false)
                binding.accountPicker.accountSettings.rootL.setVisibility(View.GONE)
                binding.accountPicker.title.setText(R.string.accounts_title)

                // The activity check keeps the pager from reloading when this state arrives after
                // the fragment has been detached.
                if (activity != null) {
                    refreshAccounts(false)
                }
            }
        }

    }

    override fun onSheetSlide(bottomSheet: View, slideOffset: Float) {
        // Below the anchor point the panel's alpha is left as is. Above it, alpha follows the
        // slide offset; for example, an offset of 0.4 shows the panel at 40% opacity.
        if (bottomSheet.top < bottomSheetBehavior!!.mAnchorPoint)
            binding.accountPicker.accountSettings.rootL.setAlpha(slideOffset)
    }

    override fun onSheetOffset(offset: Int) {
        // The bottom padding is the negated offset; for example, an offset of -200 gives 200
        // pixels of padding. At offset 0 the elevation listener is attached again, after any
        // copies are cleared so it is added only once.
        binding.list.setPadding(0,0,0,-offset)
        if(offset == 0) {
            binding.list.clearOnScrollListeners()
            binding.list.addOnScrollListener(scrollListener!!)
            binding.list.scrollBy(0, -1)
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.notifIV -> {
                navigationManager.handleDeepLink(
                        DeepLinkRouter.inboxUri,
                        null
                )
            }
            R.id.speedTestsIV -> {
                val test = speedTest
                if (test != null) {

                    // A new LiveData is queried on each tap. Its observer removes itself after the
                    // first delivery, so one tap leads to exactly one decision.
                    val workInfos = WorkManager.getInstance(v.context).getWorkInfosByTagLiveData("SpeedTestWorker")
                    workInfos.observe(viewLifecycleOwner, Observer<List<WorkInfo>> { infos ->
                        var working = false
                        // If any work tagged "SpeedTestWorker" has not finished, action dialog
                        // type 27 is shown instead of navigating.
                        for (workInfo in infos) {
                            if (!workInfo.state.isFinished) working = true
                        }

                        if(working){
                            ActionDialogFragment.show(v.context, Bundle(), 27)
                        }else{
                            // Only an explicit true consent goes to scheduling, and it clears the
                            // navigation stack first. False or null consent opens the terms screen
                            // with the same test.
                            if (test.termsConsent == true) {
                                val navigator = navigationManager
                                navigator.resetStack()
                                navigator.handleDeepLink(
                                        DeepLinkRouter.scheduleUri,
                                        test
                                )
                            } else {
                                navigationManager.handleDeepLink(
                                        DeepLinkRouter.termsUri,
                                        test
                                )
                            }
                        }
                        workInfos.removeObservers(viewLifecycleOwner)
                    })
                }
            }

            R.id.fakeL,
            R.id.closeIV,
            R.id.bottom_sheet -> collapseBottomSheet()

            R.id.thumbIV -> {
                // The thumbnail toggles the sheet. From collapsed, the background fades to 0.7
                // alpha over 500 ms, becomes clickable through this listener, and the sheet moves
                // to the anchor point. From any other state the sheet collapses.
                if (bottomSheetBehavior!!.mState == CustomBottomSheetBehavior.STATE_COLLAPSED) {
                    binding.accountPicker.backgroundLayout.setOnClickListener(this)


                    ObjectAnimator.ofFloat(
                        binding.accountPicker.backgroundLayout,
                        View.ALPHA,
                        0.7f
                    )
                        .setDuration(500)
                        .start()
                    bottomSheetBehavior!!.setState(CustomBottomSheetBehavior.STATE_ANCHOR_POINT)

                } else {
                    collapseBottomSheet()
                }
            }

            R.id.changeLanguage -> {
                val fragmentActivity = activity
                val bundle = Bundle()

                if (fragmentActivity != null) {
                    // Type 19 asks the action dialog for language change. Nothing is shown if the
                    // fragment has no activity.
                    bundle.putInt("EXTRA_TYPE", 19)
                    val dialog = ActionDialogFragment()
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
                    dialog.arguments = bundle
                    val transaction = (fragmentActivity as BaseActivity).supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            android.R.anim.fade_in, android.R.anim.fade_out,
                            android.R.anim.fade_in, android.R.anim.fade_out
                        )
                    dialog.show(transaction, ActionDialogFragment::class.java.canonicalName)
                }
            }
            R.id.changeCommunicationSettings -> {
                navigationManager.handleDeepLink(
                        DeepLinkRouter.communicationSettingsUri,
                        null
                )
            }
            R.id.logout -> {
                // The analytics event is logged before logout, while the session still exists.
                AppUtils.logAnalyticsEvent("Account_Settings", "Account_Logout", null)
                viewModel.logout(navigationManager)
            }
        }
    }

    private fun collapseBottomSheet() {
        // This does nothing if the sheet is already collapsed, so repeated taps do not restart
        // the fade.
        if (bottomSheetBehavior!!.mState != CustomBottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior!!.setState(CustomBottomSheetBehavior.STATE_COLLAPSED)

            // The background fades back to 0 and stops taking clicks, which undoes what the
            // thumbnail click set up.
            ObjectAnimator.ofFloat(
                binding.accountPicker.backgroundLayout,
                View.ALPHA,
                0f
            )
                .setDuration(500)
                .start()
            binding.accountPicker.backgroundLayout.setOnClickListener(null)
            binding.accountPicker.backgroundLayout.setClickable(false)
        }
    }

    private fun refreshAccounts(stretchAnimation: Boolean) {
        if (stretchAnimation) {
            // The collapse and the reset to page 0 happen only when the sheet is open. The page is
            // left alone during a fake drag so the drag is not interrupted.
            if (bottomSheetBehavior!!.mState != CustomBottomSheetBehavior.STATE_COLLAPSED) {


                collapseBottomSheet()
                updateThumbnail()

                if (!binding.accountPicker.pager.isFakeDragging)
                    binding.accountPicker.pager.currentItem = 0
            }
        }

        // The thumbnail is drawn once before the first adapter exists. After that, callers update
        // it themselves.
        if (accountsAdapter == null) updateThumbnail()

        // Only the newest query is observed, so a database change rebuilds the list once.
        accounts?.removeObservers(viewLifecycleOwner)
        accounts = database.userDao().getAll()
        accounts!!.observe(viewLifecycleOwner, Observer { result ->
            var users: List<User> = result

            // With no signed-in user, the pager gets an empty list, whatever the database holds.
            if (WApplication.currentUser == null) users = ArrayList()

            val adapter = accountsAdapter
            if (adapter == null) {
                accountsAdapter = AccountAdapter(
                        requireContext(),
                        navigationManager,
                        users.toMutableList(),
                        1000
                )
                // The offscreen limit is one less than the account count, with a minimum of 1; for
                // example, 3 accounts give 2 and 1 account gives 1.
                binding.accountPicker.pager.offscreenPageLimit = if(users.size > 1) users.size - 1 else 1
                binding.accountPicker.pager.adapter = accountsAdapter
            } else {
                // On updates, the diff runs against the current data. After the real accounts, an
                // empty User() is appended to the adapter's data.
                val list = users.toMutableList()
                val diffResult = DiffUtil.calculateDiff(adapter.AccountDiffCallback(adapter.data, list))
                adapter.data.clear()
                adapter.data.addAll(list)
                adapter.data.add(User())
                diffResult.dispatchUpdatesTo(adapter)
                adapter.notifyDataSetChanged()
            }

            // The scale transformer is applied again on every database emission.
            binding.accountPicker.finitePager.setPagerTransformer(
                    ScalePageTransformer(0.5f, 0f, 0.2f))
        })
    }

    private fun switchAccount(user: User?) {
        // Clearing the status first means onRefresh and onActivityCreated treat the account as not
        // loaded until the new result arrives. The status observer ignores the null.
        viewModel.userStatusLiveData.setValue(null)

        // Precondition: user must be non-null, and a non-OTP user must have a password, or the !!
        // throws. OTP users only fetch their status again; others log in with their stored name
        // and password.
        when(user!!.isOTP){
            true -> {
                viewModel.refreshUserStatus()
            }
            else -> viewModel.login(user.userName, user.password!!)
        }
    }

    /**
     * Always shows the current user's image, not an account hint's, in the header thumbnail.
     */
    private fun updateThumbnail() {
        binding.profileImage.setVisibility(View.VISIBLE)
        ProfileImageLoader.loadProfileImage(
                 WApplication.currentUser,
                R.drawable.img_profile_default,
                binding.profileImage
        )
    }

    @Subscribe
    fun onDashboardEvent(event: DashboardEvent) {
        when (event.type) {
            1001 -> {
                // Event 1001 fills the settings header from the current user, who must be
                // non-null, and expands the sheet. An analytics failure does not stop
                // this.
                binding.accountPicker.accountSettings.msisdnTV.text = WApplication.currentUser!!.subtitle
                // The subtitle goes to the MSISDN field and the title to the user name field.
                binding.accountPicker.accountSettings.usernameTV.text = WApplication.currentUser!!.title

                bottomSheetBehavior!!.setState(CustomBottomSheetBehavior.STATE_EXPANDED)
                binding.accountPicker.accountSettings.rootL.setVisibility(View.VISIBLE)
                try {
                    OpalAnalytics.logScreen("Account_Settings", analyticsParams)
                } catch (e: Exception) {

                }
            }
            1006 -> {
                // Event 1006 runs switchAccount with the current user, which clears the status and
                // logs in again or fetches it again.
                switchAccount(WApplication.currentUser)
            }
        }
    }

    @Subscribe
    fun onDashboardScrollEvent(event: DashboardScrollEvent) {
        try {
            // Any exception from the scroll is printed and dropped, so a scroll event never
            // crashes the fragment.
            binding.list.smoothScrollToPosition(0)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Both subscriptions end here, matching their lifetime from onCreate and the first
        // successful status.
        EventBus.getDefault().unregister(this)
        OpalInbox.unsubscribe(this)
        super.onDestroy()
    }

    override fun onInboxUpdate(
            messages: ArrayList<InboxMessage>,
            numberOfUnread: Long,
            error: OpalError?
    ) {
        // Only the unread count is used; messages and error are ignored. The Long is narrowed to
        // Int for the binding.
        binding.setUnreadCount(numberOfUnread.toInt())
    }

    companion object {
        /**
         * The class's simple name, usable as a fragment or log tag.
         */
        val TAG = DashboardFragment::class.java.simpleName
    }

}
