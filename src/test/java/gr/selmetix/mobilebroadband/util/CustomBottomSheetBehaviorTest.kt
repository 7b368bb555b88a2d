/*
 * Attaches a 300-pixel-tall sheet to a CoordinatorLayout through CustomBottomSheetBehavior and
 * records every state and offset its callback reports. It then calls setState with 3, 4 and 5 and
 * checks where the sheet's top lands after each call. The main looper is idled after layout and
 * after every call, so the behavior's posted movement has finished before anything is read.
 */
package gr.selmetix.mobilebroadband.util

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Vector

/** The dashboard's account sheet: collapsed, anchored (accounts), expanded (settings). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomBottomSheetBehaviorTest {

    @Test
    fun setStateMovesTheSheetAndTellsTheCallbacks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = CoordinatorLayout(activity)
        val sheet = View(activity)
        val behavior = CustomBottomSheetBehavior<View>()
        val params = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, 300)
        params.behavior = behavior
        parent.addView(sheet, params)
        val states = ArrayList<Int>()
        val offsets = ArrayList<Int>()
        // The behavior's callback list is assigned here, before the recording callback is added to
        // it.
        behavior.mCallbacks = Vector()
        behavior.mCallbacks.add(object : CustomBottomSheetBehavior.BottomSheetCallback {
            override fun onSheetStateChanged(bottomSheet: View, newState: Int) { states.add(newState) }
            override fun onSheetSlide(bottomSheet: View, slideOffset: Float) {}
            override fun onSheetOffset(offset: Int) { offsets.add(offset) }
        })
        activity.setContentView(parent)
        shadowOf(Looper.getMainLooper()).idle()
        val height = parent.height
        assertEquals(height, sheet.top)
        // This is set only after layout because it needs the measured height. With height H, the
        // anchored top is H - 100, and the expanded top is H - 300 because the sheet is 300 tall.
        behavior.mAnchorPoint = height - 100

        behavior.setState(3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(height - 100, sheet.top)
        assertEquals(3, behavior.mState)

        behavior.setState(4)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(height - 300, sheet.top)

        behavior.setState(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(height, sheet.top)
        // Only values of 3 and above are kept, so states reported while the sheet moves don't
        // matter, but the three requested states must arrive in order.
        assertEquals(listOf(3, 4, 5), states.filter { it >= 3 })
        assertEquals(0, offsets.last())
    }
}
