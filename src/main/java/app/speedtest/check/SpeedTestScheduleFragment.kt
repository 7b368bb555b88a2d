/*
 * Reads a SpeedTest from the arguments under the class's canonical name; without one, it shows an
 * error and loads nothing. onActivityCreated first observes scheduleInfoLiveData for the view's
 * lifetime, then asks the view model for the test's schedule. Every Success rebuilds the rows from
 * scratch, and this fragment listens to each row's start button.
 */
package app.speedtest.check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.network.ApiResult
import app.ui.binding.SpeedTestScheduleBinding
import app.viewmodel.SpeedTestViewModel
import gr.selmetix.common.model.SpeedTest
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.util.NoDataException
import gr.selmetix.mobilebroadband.view.TestRunView

/**
 * The speed test's schedule: one row (TestRunView) per day's test run from retrieveScheduleInfo;
 * a row's start opens the device check for the test and that day (the row's tag, from 1).
 */
class SpeedTestScheduleFragment : BaseFragment(), View.OnClickListener {
    private lateinit var binding: SpeedTestScheduleBinding
    private val viewModel: SpeedTestViewModel by viewModels()
    private var speedTest: SpeedTest? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.f_speed_test_schedule, container, false)
        binding.toolbar.toolbar.let {
            it.setNavigationIcon(R.drawable.btn_back)
            // The back arrow pops the stack of the parent fragment manager, the one this fragment
            // was added to.
            it.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        }
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        screenName = "SpeedTest.SpeedTest_Schedule"
        super.onActivityCreated(savedInstanceState)
        // getSerializable gives null when the arguments or the key are missing, and the nullable
        // cast keeps that null. A value of another type throws ClassCastException.
        speedTest = arguments?.getSerializable(SpeedTest::class.java.canonicalName) as SpeedTest?
        val test = speedTest ?: return showError(NoDataException.create(0))
        viewModel.scheduleInfoLiveData.observe(viewLifecycleOwner, Observer { result ->
            if (result is ApiResult.Success) {
                // Old rows are removed first, so repeated results do not stack rows.
                binding.runsLayout.removeAllViews()
                // A null body or a null testRun leaves the layout empty after the removal.
                result.body?.testRun?.forEachIndexed { position, testRun ->
                    val row = layoutInflater.inflate(R.layout.v_test_run, binding.runsLayout, false) as TestRunView
                    binding.runsLayout.addView(row)
                    row.bindTestRun(position, testRun)
                    // The row's binding is nullable, so a row without one gets no click listener
                    // on its start button.
                    row.binding?.startB?.setClickListener(this)
                }
            } else if (result is ApiResult.Failure) {
                showError(result.error)
            }
        })
        viewModel.loadScheduleInfo(test.testId)
    }

    override fun onClick(v: View) {
        // speedTest is non-null here, because listeners are attached only after the argument check
        // passed. The tag must be an Int, or the cast throws.
        navigationManager.openDeviceCheck(speedTest, v.tag as Int)
    }
}
