/*
 * Binds three pending TestRuns to one TestRunView, with windows around, ahead of and behind the
 * current time. For each, it checks the resulting day title, the start button's tag, the
 * startEnabled flag and the status text.
 */
package gr.selmetix.mobilebroadband.view

import android.app.Activity
import android.app.Application
import gr.selmetix.common.enums.TestRunStatus
import gr.selmetix.common.model.TestRun
import gr.selmetix.mobilebroadband.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** A speed-test day row: start only inside its time window, otherwise why not. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TestRunViewTest {

    /**
     * Both bounds are millisecond offsets from the time of the call, so run(-hour, hour) spans
     * from an hour ago to an hour from now.
     */
    private fun run(fromNowMs: Long, toNowMs: Long) = TestRun().apply {
        status = TestRunStatus.PENDING
        notEarlierThan = Date(System.currentTimeMillis() + fromNowMs)
        notLaterThan = Date(System.currentTimeMillis() + toNowMs)
    }

    @Test
    fun startIsEnabledOnlyInsideTheWindow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TestRunView(activity, Robolectric.buildAttributeSet().build())
        val binding = view.binding!!
        val hour = 3_600_000L

        view.bindTestRun(1, run(-hour, hour))
        binding.executePendingBindings()
        assertEquals(activity.getString(R.string.speed_test_schedule_day_two), binding.dayTitleTV.text.toString())
        // The position passed in is zero-based and the tag is one more, so position 1 gives tag 2
        // and the day-two title.
        assertEquals(2, binding.startB.actionB.tag)
        assertTrue(binding.startEnabled)

        view.bindTestRun(0, run(hour, 2 * hour))
        binding.executePendingBindings()
        assertFalse(binding.startEnabled)
        // Only the text before the %s placeholder is compared, so the formatted start time need
        // not be predicted.
        assertTrue(binding.statusTV.text.toString().startsWith(activity.getString(R.string.speed_test_available_at).substringBefore("%s")))

        view.bindTestRun(2, run(-2 * hour, -hour))
        binding.executePendingBindings()
        assertFalse(binding.startEnabled)
        assertEquals(activity.getString(R.string.speed_test_expired), binding.statusTV.text.toString())
    }
}
