/*
 * Screen where the user accepts the terms of one speed test, which is passed in the fragment
 * arguments. The radio group recolours its two labels and sets the loading state of the input
 * area. The action button sends consent through SpeedTestViewModel, and the fragment observes that
 * view model's LiveData. On success it marks the matching test as consented in the session's
 * cached UserStatus, logs an analytics event, goes home and opens the schedule deep link with the
 * test. The binding is created in onCreateView, which the lifecycle runs before onActivityCreated
 * uses it.
 */
package app.speedtest.check

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.util.AppUtils.logAnalyticsEvent
import app.deeplink.DeepLinkRouter
import app.network.ApiResult
import app.ui.binding.SpeedTestTermsBinding
import app.viewmodel.SessionViewModel
import app.viewmodel.SpeedTestViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.SpeedTest
import gr.selmetix.common.model.UserStatus
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.util.NoDataException

class SpeedTestTermsFragment : BaseFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private lateinit var binding: SpeedTestTermsBinding
    private val speedTestViewModel: SpeedTestViewModel by viewModels()

    private val sessionViewModel: SessionViewModel by activityViewModels()
    /**
     * This is read from the arguments under SpeedTest's canonical class name and stays null when
     * absent.
     */
    private var speedTest: SpeedTest? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        screenName = "SpeedTest.SpeedTest_Terms"
        super.onActivityCreated(savedInstanceState)
        try {
            val arguments = arguments
            if (arguments != null && arguments.containsKey(SpeedTest::class.java.canonicalName)) {
                speedTest = arguments.getSerializable(SpeedTest::class.java.canonicalName) as SpeedTest?
            }
            // This throws when no test was passed, which jumps to the catch block and skips the
            // observer setup.
            speedTest!!
            updateInputState()
            speedTestViewModel.speedTestLiveData.observe(viewLifecycleOwner, Observer { result ->
                if (result is ApiResult.Loading) {
                    binding.setLoading(true)
                } else if (result is ApiResult.Success<*>) {
                    binding.setLoading(false)
                    // The session's user status is cast to Success here, and its body is read from
                    // the activity-scoped view model.
                    val userStatus = (sessionViewModel.userStatusLiveData.value as ApiResult.Success<UserStatus>).body
                    val list = userStatus.speedTests
                    // This changes the cached list in place; a null list or a missing test ID
                    // leaves everything as it was.
                    list?.firstOrNull { x -> x.testId == speedTest?.testId }?.termsConsent = true
                    logAnalyticsEvent("SpeedTest", "SpeedTest_Terms_Accepted", null)
                    navigationManager.apply {
                        goHome()
                        // The schedule deep link is routed with the same test after the return
                        // home.
                        handleDeepLink(DeepLinkRouter.scheduleUri, speedTest)
                    }
                } else if (result is ApiResult.Failure<*>) {
                    binding.setLoading(false)
                    showError(result.error)
                }
            })
        } catch (e: Exception) {
            // This also covers the missing-argument case raised above.
            showError(NoDataException.create(0))
        }
    }

    override fun onCheckedChanged(radioGroup: RadioGroup?, id: Int) {
        when (id) {
            R.id.termsON -> {
                // The checked option gets white text and the other gets dark text.
                binding.termsON.setTextColor(resources.getColor(R.color.text_white))
                binding.termsOFF.setTextColor(resources.getColor(R.color.text_dark))
            }
            R.id.termsOFF -> {
                binding.termsON.setTextColor(resources.getColor(R.color.text_dark))
                binding.termsOFF.setTextColor(resources.getColor(R.color.text_white))
            }
            else -> {
            }
        }
        // The input area's loading state is recomputed after every change to the selection.
        updateInputState()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.actionB -> {
                val viewModel = speedTestViewModel
                // This throws if no test was passed in the arguments.
                val testId = speedTest!!.testId
                // With no current user, nothing is sent and no loading state is shown.
                WApplication.currentUser?.run {
                    // Loading is set before the coroutine starts, so the observer turns on the
                    // loading state first.
                    viewModel.speedTestLiveData.value = ApiResult.Loading
                    // this@run is the current user.
                    viewModel.viewModelScope.launch { viewModel.sendSpeedTestTermsConsent(this@run, testId) }
                }
            }
            // The terms URL opens as a web page, and a missing URL does nothing.
            R.id.termsTV -> speedTest?.termsUrl?.run { navigationManager.openWebPage(Uri.parse(this)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SpeedTestTermsBinding.inflate(inflater, container, false)
        binding.clickListener = this
        binding.termsGroup.setOnCheckedChangeListener(this)
        // The input area starts in its loading state, and updateInputState later sets it from the
        // terms toggle.
        binding.inputL.setLoading(true)
        binding.toolbar.toolbar.let {
            it.setNavigationIcon(R.drawable.btn_back)
            // The back arrow pops this fragment's manager stack, and fragmentManager!! throws when
            // the fragment is detached.
            it.setNavigationOnClickListener { _ -> fragmentManager!!.popBackStack() }
        }
        return binding.root
    }

    override fun onCleanup() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The input area is loading whenever termsON is unchecked, so with termsOFF checked this calls
     * setLoading(true).
     */
    private fun updateInputState() {
        val termsAccepted = binding.termsON.isChecked
        binding.inputL.setLoading(!termsAccepted)
    }

}
