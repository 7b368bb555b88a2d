/*
 * Checks the app's data-binding layer under plain Robolectric with a bare Application and the app
 * theme. It inflates every layout the generated mapper knows, in two resource configurations, and
 * runs its pending bindings. It then checks specific cases on generated bindings: variables
 * reaching included layouts, repeated includes, a merge include inside a CoordinatorLayout, and
 * inflating into a parent.
 */
package app.ui.binding

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.test.core.app.ApplicationProvider
import gr.selmetix.mobilebroadband.DataBinderMapperImpl
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.util.CustomBottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The data-binding layer: layouts, their bindings through the mapper, and rebinding. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BindingTest {

    /**
     * The app theme is applied so that theme attributes in the layouts resolve during inflation.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Application>(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    /** Every layout of the mapper inflates into its binding and binds its defaults, in English and Greek (hdpi variants too). */
    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        // Each pass changes the resource configuration, so locale-specific and hdpi layout
        // variants are inflated too.
        for (qualifiers in listOf("en", "el-hdpi")) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            // The mapper's layout ids are keyed by layout resource id; every key is inflated.
            val ids = DataBinderMapperImpl.layoutIds
            for (i in 0 until ids.size()) {
                val layoutId = ids.keyAt(i)
                // The entry name and qualifiers label the assertion message, so a failure names
                // the layout that broke.
                val name = context.resources.getResourceEntryName(layoutId)
                // l_account_picker is a merge layout: it can only go into a parent (the dashboard's CoordinatorLayout)
                val binding: ViewDataBinding? = if (layoutId == R.layout.l_account_picker)
                    // A merge layout has no root of its own, so it must be attached to a parent
                    // while inflating, here a CoordinatorLayout.
                    DataBindingUtil.inflate(inflater, layoutId, CoordinatorLayout(context), true)
                else DataBindingUtil.inflate(inflater, layoutId, FrameLayout(context), false)
                // A null binding means the mapper has no binding for that layout id.
                assertNotNull("$name ($qualifiers)", binding)
                // Running the pending bindings evaluates every binding expression with default
                // values, so expression errors surface here.
                binding!!.executePendingBindings()
            }
        }
    }

    /** Views found by tag and id, an include bound into its slot, and a variable pushed into the include. */
    @Test
    fun variableReachesTheIncludedLayoutOnRebind() {
        // A real activity gives the binding's root a window, so rebinding can run through the main
        // looper.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val binding = RecyclerBinding.inflate(inflater, null, false)
        activity.setContentView(binding.root)
        assertNotNull(binding.recyclerView)
        // Setting the variable only schedules a rebind; the main looper must be idled before the
        // included toolbar shows the title.
        binding.setTitle("Licences")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Licences", binding.toolbarBinding.titleView.text.toString())
        // The included layout's root takes the id given on the include tag.
        assertEquals(R.id.toolbarL, binding.toolbarBinding.root.id)
    }

    /** The same layout included several times gets one binding per include, in layout order. */
    @Test
    fun repeatedIncludesGetTheirOwnBindings() {
        // f_about is inflated through inflateInternal with AboutBaseBinding as the binding type
        // and no binding component.
        val binding = ViewDataBinding.inflateInternal<AboutBaseBinding>(inflater, R.layout.f_about, null, false, null)
        val clicked = mutableListOf<Int>()
        // The listener records the clicked view ids so the order of clicks can be compared.
        binding.setClickListener(View.OnClickListener { clicked.add(it.id) })
        binding.executePendingBindings()
        // Each include of the same row layout shows its own title string, so each has its own
        // variables.
        assertEquals(context.getString(R.string.contact_support), binding.contactSupport.titleView.text.toString())
        assertEquals(context.getString(R.string.acknowledgements), binding.acknowledgements.titleView.text.toString())
        assertNotSame(binding.contactSupport, binding.contactFaq)
        assertNotNull(binding.stores.iconView.drawable)
        // Clicking an include's root must reach the shared listener with the include's id.
        binding.termsOfUse.root.performClick()
        binding.youtubeButton.performClick()
        // Ids arrive in click order: the terms include first, then the YouTube button.
        assertEquals(listOf(R.id.terms, R.id.ytIV), clicked)
    }

    /** A merge layout included in a CoordinatorLayout: its roots stay children of the coordinator. */
    @Test
    fun mergeIncludeBindsItsRootViews() {
        val binding = DashboardBinding.inflate(inflater, null, false)
        binding.setUnreadCount(3)
        binding.executePendingBindings()
        // The merge layout's root views are added straight into the coordinator, with no wrapper
        // between them.
        assertSame(binding.coordinator, binding.accountPicker.bottomSheet.parent)
        assertEquals(R.id.bottom_sheet, binding.accountPicker.bottomSheet.id)
        val sheetParams = binding.accountPicker.bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
        // The behavior class comes from the bottom sheet's layout attributes and only works on a
        // CoordinatorLayout child.
        assertTrue(sheetParams.behavior is CustomBottomSheetBehavior<*>)
        assertNotNull(binding.accountPicker.accountSettings.profilePicIV)
        // The unread count 3 is shown as text and makes the badge visible.
        assertEquals("3", binding.unreadText.text.toString())
        assertEquals(View.VISIBLE, binding.unreadText.visibility)
    }

    /** Inflating into a parent binds the view just added to it. */
    @Test
    fun attachedInflateBindsTheAddedView() {
        val parent: ViewGroup = FrameLayout(context)
        // Attaching to the parent adds the inflated root as the parent's first child, and the
        // binding wraps that same view.
        val binding = TestRunBinding.inflate(inflater, parent, true)
        assertSame(parent.getChildAt(0), binding.root)
        binding.setStatusText("expired")
        binding.setStartEnabled(false)
        binding.executePendingBindings()
        assertEquals("expired", binding.statusTV.text.toString())
        // The included start button's own binding receives the enabled flag.
        assertFalse(binding.startB.actionB.isEnabled)
        // The button label comes from the layout's string resource, not from a variable.
        assertEquals(context.getString(R.string.action_start), binding.startB.actionB.text.toString())
    }
}
