/*
 * Renders one scheduled speed-test run as a row. The constructor inflates the row layout, and
 * bindTestRun resets the bound flags before choosing a progress indicator, a status message or an
 * enabled start button from the run's status and time window. showScheduleDay labels the row by
 * its position and tags the start button with a 1-based day number. Detaching from the window
 * drops the binding, after which both methods do nothing.
 */
package gr.selmetix.mobilebroadband.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.ui.binding.TestRunBinding
import gr.selmetix.common.model.TestRun
import gr.selmetix.mobilebroadband.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Custom view that handles the UI for displaying a test run.
 */
class TestRunView : RelativeLayout {

    var binding: TestRunBinding? = null
    /**
     * Formats times such as 05/03 14:30 (day/month hours:minutes) in the device locale for the
     * available-at message.
     */
    val dateFormat = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = TestRunBinding.inflate(
                LayoutInflater.from(getContext()),
                this,
                true
        )
    }

    fun showScheduleDay(position: Int) {
        binding?.let {
            // Only positions 0, 1 and 2 have a label; any other position clears the text.
            it.dayTitleTV.text = when (position) {
                0 -> context.getString(R.string.speed_test_schedule_day_one)
                1 -> context.getString(R.string.speed_test_schedule_day_two)
                2 -> context.getString(R.string.speed_test_schedule_day_three)
                else -> null
            }
            it.startB.actionB.tag = position + 1
        }
    }

    fun bindTestRun(position: Int, testRun: TestRun) {
        binding?.let {
            showScheduleDay(position)
            // Resetting first means a reused row never keeps the previous run's button, progress
            // or message.
            it.startEnabled = false
            it.progressVisible = false
            it.statusText = null

            // Branches follow the declaration order of TestRunStatus
            when(testRun.status?.ordinal) {
                1 -> it.progressVisible = true

                0, 2, 3, 4 -> {
                    // For a window from 10:00 to 12:00, a time of 09:00 shows the available-at
                    // time, 13:00 shows expired, and 11:00 enables start. The last branch is
                    // reached only when the current time equals a boundary, and both dates must be
                    // non-null here.
                    if (testRun.notEarlierThan!!.after(Date())) {
                        it.statusText = String.format(context.getString(R.string.speed_test_available_at), dateFormat.format(testRun.notEarlierThan!!))
                    } else if (testRun.notLaterThan!!.before(Date())) {
                        it.statusText = context.getString(R.string.speed_test_expired)
                    } else if (testRun.notEarlierThan!!.before(Date()) && testRun.notLaterThan!!.after(Date())) {
                        it.startEnabled = true
                    } else {
                        it.statusText = context.getString(R.string.speed_test_not_available_yet)
                    }
                }

                else -> {
                    // Do nothing
                }
            }
        }
    }

    public override fun onDetachedFromWindow() {
        // Later calls to showScheduleDay or bindTestRun see a null binding and return without
        // touching any views.
        binding = null
        super.onDetachedFromWindow()
    }
}
