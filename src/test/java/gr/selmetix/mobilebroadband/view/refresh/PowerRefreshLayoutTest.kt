/*
 * Builds a PowerRefreshLayout with a full-size content view and a RefreshView header, and records
 * the listener calls in order. It drives the layout with synthetic touch pulls, finishRefresh,
 * setRefreshEnable and autoRefresh. The layout goes on screen only in show, so one test can call
 * autoRefresh before any layout pass. Each step idles the main looper for three seconds so scroll
 * animations finish before scrollY and the calls are checked.
 */
package gr.selmetix.mobilebroadband.view.refresh

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.loading.refresh.RefreshState
import app.speedtest.view.refresh.OnRefreshListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Pull to refresh as the dashboard wires it: a RefreshView header over the list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PowerRefreshLayoutTest {
    private lateinit var layout: PowerRefreshLayout
    private lateinit var header: RefreshView
    private val calls = ArrayList<String>()

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        layout = PowerRefreshLayout(activity)
        layout.addView(View(activity), ViewGroup.LayoutParams(-1, -1))
        header = RefreshView(activity)
        // The same RefreshView serves as both headerView and refreshHeader.
        layout.headerView = header
        layout.refreshHeader = header
        layout.addView(header, ViewGroup.LayoutParams(-1, -2))
        layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefreshStart() { calls.add("start") }
            override fun onRefresh(vararg data: Any?) { calls.add("refresh") }
            override fun onCancel() { calls.add("cancel") }
            override fun onRefreshFinish() { calls.add("finish") }
        })
    }

    private fun show() {
        activity.setContentView(layout)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /**
     * Sends one press at y = 10, ten moves each a tenth of distance lower, then a release at 10 +
     * distance, 10 ms apart. With distance 400 the moves go 50, 90 and so on up to 410.
     */
    private fun pull(distance: Float) {
        val time = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        for (step in 1..10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 10f, 10f + distance * step / 10, 0))
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 10f, 10f + distance, 0))
        idle()
    }

    @Test
    fun pullPastTheHeaderRefreshesAndFinishShowsTheMessage() {
        show()
        pull(header.refreshHeight * 4f)
        assertEquals(listOf("start", "refresh"), calls)
        assertTrue(layout.refreshing)
        // While refreshing, the layout stays scrolled to minus the refresh height, which keeps the
        // header in view.
        assertEquals(-header.refreshHeight, layout.scrollY)

        layout.finishRefresh(true, 0, "Last update 01/02/2026 10:00")
        idle()
        assertEquals(listOf("start", "refresh", "finish"), calls)
        assertEquals(0, layout.scrollY)
        assertEquals(RefreshState.DEFAULT, layout.state)
        assertEquals("Last update 01/02/2026 10:00", header.binding.messageText.text.toString())
        assertEquals(View.VISIBLE, header.binding.completeView.visibility)
    }

    @Test
    fun shortPullIsCancelledAndDisabledLayoutIgnoresPulls() {
        show()
        // Half the refresh height is not far enough, so the pull starts and is then cancelled with
        // no refresh.
        pull(header.refreshHeight / 2f)
        assertEquals(listOf("start", "cancel"), calls)
        assertEquals(0, layout.scrollY)

        calls.clear()
        layout.setRefreshEnable(false)
        pull(header.refreshHeight * 4f)
        // With refresh disabled, even a pull four times the refresh height gives no callback, not
        // even start.
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun autoRefreshBeforeLayoutWaitsForTheHeaderThenRefreshes() {
        layout.autoRefresh()
        // Before the layout is on screen the request is only marked pending. Nothing starts until
        // show lays out the header.
        assertTrue(layout.autoRefreshPending)
        assertEquals(emptyList<String>(), calls)

        show()
        assertEquals(listOf("start", "refresh"), calls)
        assertEquals(-header.refreshHeight, layout.scrollY)
    }
}
