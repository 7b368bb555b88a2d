/*
 * Base for fragments that lay a shared loading and error view over their root layout, log a screen
 * view and hide the soft keyboard on taps outside text fields. Construction takes the database
 * from the application graph. onActivityCreated then sets up the router, analytics and touch
 * listeners, and it must run before ensureLoadingView, which dereferences the container captured
 * there. showLoading, showError and onDataReceived switch the lazily built LoadingView, and
 * subclasses plug in through renderData, handleErrorType and onCleanup.
 */
package app.speedtest.check

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import co.syvitro.opal.sdk.analytics.OpalAnalytics

import app.di.AppGraph
import app.deeplink.DeepLinkRouter
import app.dialog.ActionDialogFragment

import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.model.WError
import gr.selmetix.common.model.WModel
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.BaseActivity
import gr.selmetix.mobilebroadband.view.LoadingView

abstract class BaseFragment : Fragment(), LoadingView.LoadingListener {
    private var container: ViewGroup? = null
    @JvmField
    var loadingView: LoadingView? = null
    lateinit var navigationManager: DeepLinkRouter
    private var fragmentManager: FragmentManager? = null
    @JvmField
    var screenName: String? = null
    @JvmField
    var analyticsParams: HashMap<String, Any>
    lateinit var database: WDatabase


    /**
     * Runs at construction, before any lifecycle callback. Subclasses can fill analyticsParams and
     * screenName before onActivityCreated logs them.
     */
    init {
        val appGraph = WApplication.applicationComponent
        appGraph.appExecutorsProvider.get()
        this.database = appGraph.databaseProvider.get()
        appGraph.userHelperProvider.get()
        analyticsParams = HashMap<String, Any>()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fragmentManager = requireActivity().supportFragmentManager
        navigationManager = DeepLinkRouter(context, fragmentManager!!)
        // The screen is logged only for a non-empty screenName, and a logging failure is swallowed
        // so view setup still finishes.
        if (!android.text.TextUtils.isEmpty(screenName)) {
            try {
                OpalAnalytics.logScreen(screenName!!, analyticsParams)
            } catch (e: Exception) {
            }
        }
        // The root view must be a ViewGroup or this cast throws; it is the parent that later
        // receives the loading view.
        container = requireView() as ViewGroup
        setupHideKeyboard(requireView())
        // A clickable root takes the taps that no child handles, so they do not pass to views
        // beneath it.
        requireView().isClickable = true
    }

    /**
     * Walks the whole tree and attaches the hide-keyboard listener to every view except EditText,
     * so tapping a field keeps its keyboard. For a LinearLayout holding a Button and an EditText,
     * the layout and the Button get listeners and the EditText does not.
     */
    fun setupHideKeyboard(view: View?) {
        if (view !is EditText) {
            view!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(touchedView: View, event: MotionEvent): Boolean {
                    try {
                        val focusedView =
                            requireActivity().currentFocus
                        if (focusedView != null) {
                            (requireActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE
                            ) as InputMethodManager).hideSoftInputFromWindow(
                                focusedView.windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS
                            )
                        }
                    } catch (e: Exception) {
                    }
                    // EMPTY_FLAG is 0, so this returns false and leaves the touch unconsumed,
                    // letting the view's own click handling still run.
                    return EMPTY_FLAG == 1
                }
            })
        }
        if (view is ViewGroup) {
            var i = EMPTY_FLAG
            while (i < view.childCount) {
                setupHideKeyboard(view.getChildAt(i))
                i++
            }
        }
    }

    /**
     * Builds the overlay if needed, then shows its loading panel and hides its error panel.
     */
    open fun showLoading() {
        ensureLoadingView()
        loadingView!!.setVisibility(View.VISIBLE)
        loadingView!!.binding.loadingLayout.setVisibility(View.VISIBLE)
        loadingView!!.binding.errorLayout.setVisibility(View.GONE)
    }

    open fun showError(error: WError?) {
        try {
            // A null error becomes a WError wrapping a fresh exception, so the code below never
            // sees null.
            val safeError: WError = error ?: WError(java.lang.Exception())
            // Invalid-credentials errors outside LoginFragment open a dialog instead of the inline
            // error panel, and the return skips that panel.
            if (!android.text.TextUtils.isEmpty(safeError.code)
                && safeError.code == WError.ErrorCode.LOGIN_INVALID_CREDENTIALS
                && this !is LoginFragment
            ) {
                val context = context
                if (context != null) {
                    val bundle = Bundle()
                    bundle.putSerializable(WError::class.java.canonicalName, safeError)
                    bundle.putInt("EXTRA_TYPE", 16)
                    val dialogFragment = ActionDialogFragment()
                    dialogFragment.setStyle(
                        DialogFragment.STYLE_NO_TITLE,
                        R.style.DialogStyle
                    )
                    dialogFragment.arguments = bundle
                    // The host activity is cast to BaseActivity; if the cast fails, the catch
                    // below swallows it and nothing is shown.
                    val fragmentManager =
                        (context as BaseActivity).supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                    dialogFragment.show(
                        fragmentTransaction,
                        ActionDialogFragment::class.java.canonicalName
                    )
                }
                return
            }
            // Any other error builds the overlay if needed and shows the error in it.
            ensureLoadingView()
            loadingView!!.setupError(safeError)
        } catch (e: Exception) {
        }
    }

    open fun handleErrorType(error: Int) {}

    open fun onCleanup() {}

    /**
     * LoadingListener callback: it forwards only the error's type to handleErrorType, which does
     * nothing by default.
     */
    override fun onError(error: WError) {
        handleErrorType(error.type)
    }

    open fun renderData(data: WModel?) {}

    /**
     * Hides the overlay only if it was ever built, then renders. Exceptions from a subclass's
     * renderData are swallowed.
     */
    open fun onDataReceived(data: WModel?) {
        try {
            if (loadingView != null) {
                loadingView!!.setVisibility(View.GONE)
            }
            renderData(data)
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loading view belongs to this view: a rebuilt view gets its own from ensureLoadingView.
        loadingView = null
        onCleanup()
    }

    /**
     * Lazily creates the overlay and places it below the header, looking up headerL first and then
     * toolbarL. Without either, it keeps default layout params and covers the whole container.
     */
    fun ensureLoadingView() {
        if (loadingView == null) {
            loadingView = LoadingView(activity)
            var headerLayout: View? = null
            if (container!!.findViewById<View?>(R.id.headerL) != null) {
                headerLayout = container!!.findViewById(R.id.headerL)
            } else {
                if (container!!.findViewById<View?>(R.id.toolbarL) != null) {
                    headerLayout = container!!.findViewById(R.id.toolbarL)
                }
            }
            if (headerLayout != null) {
                if (headerLayout is ConstraintLayout) {
                    val activity = requireActivity()
                    val window = activity.window
                    val decorView = window.decorView
                    val decorViewMeasuredWidth = decorView.measuredWidth
                    // A ConstraintLayout header offsets the overlay by three quarters of the
                    // window width: a 1080 px wide decor view gives an 810 px top margin.
                    val topMargin = (decorViewMeasuredWidth * 0.75).toInt()
                    val rParams =
                        CoordinatorLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                    rParams.setMargins(0, topMargin, 0, 0)
                    loadingView!!.setLayoutParams(rParams)
                } else {
                    // Measuring with two zero specs (unspecified) gives the header's natural
                    // height, so a header measuring 168 px pushes the overlay down 168 px.
                    headerLayout.measure(0, 0)
                    val headerHeight = headerLayout.measuredHeight
                    val rParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                    rParams.setMargins(0, headerHeight, 0, 0)
                    loadingView!!.setLayoutParams(rParams)
                }
            }
            // Added as the last child so it draws above the fragment's content; the listener lets
            // onError receive its callbacks.
            container!!.addView(this.loadingView)
            loadingView!!.setLoadingListener(this)
        }
        // Runs on every call, so an existing hidden overlay is shown again too.
        loadingView!!.setVisibility(View.VISIBLE)
    }

    companion object {
        @JvmField
        val EMPTY_FLAG = 0

        /**
         * Runs once when the class loads, before any fragment instance, so AppCompat can inflate
         * vector drawables from resources.
         */
        init {
            // Allow vector drawables to be loaded through resources
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
