/*
 * Shows two on/off radio choices for communication preferences, loads their current state and
 * submits changes through a shared view model. onCreateView inflates the layout, disables inputL,
 * sets all four option texts dark and registers the listeners. onActivityCreated observes a status
 * stream and a submit-result stream, then triggers the status fetch. Checking a radio button,
 * whether by the user or from the loaded status, runs onCheckedChanged, which sets the two boolean
 * fields that submitSettings later sends. A successful submit opens a result dialog, and a failure
 * shows an error.
 */
package app.speedtest.check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.dialog.ActionDialogFragment
import app.network.ApiResult
import app.ui.binding.FCommunicationSettingsBinding
import app.util.AppUtils
import app.viewmodel.CommunicationViewModel
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.GenericResponse
import gr.selmetix.common.model.GetCommunicationStatusResponse
import gr.selmetix.mobilebroadband.R
import kotlinx.coroutines.launch

class CommunicationSettingsFragment : LoadingFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private lateinit var binding: FCommunicationSettingsBinding
    /**
     * Written only by onCheckedChanged; it stays false until a button is checked, so a submit
     * before that sends false.
     */
    private var windSelected = false
    private var thirdPartySelected = false

    private val viewModelLazy = viewModels<CommunicationViewModel>()
    fun getViewModel() = viewModelLazy.value

    /**
     * Every error type reruns submitSettings, which resends the current values of the two flags.
     */
    override fun handleErrorType(errorType: Int) {
        submitSettings()
    }

    companion object {
        const val NO_OP: Int = 0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tied to viewLifecycleOwner, so results stop reaching the observer once the view is
        // destroyed.
        getViewModel().communicationStatusLiveData.observe(viewLifecycleOwner, object :
                Observer<ApiResult<*, *>> {
            override fun onChanged(result: ApiResult<*, *>) {
                when (result) {
                    is ApiResult.Empty -> {
                        showLoading()
                    }
                    is ApiResult.Success<*> -> {
                        // The cast throws ClassCastException if a Success body is not a
                        // GetCommunicationStatusResponse.
                        val commResp = result.body as GetCommunicationStatusResponse
                        if (commResp.commWind)
                            // Checking a button inside a RadioGroup fires the group listener set
                            // in onCreateView, so this also updates the text colors and flags and
                            // enables inputL. A button that is already checked fires nothing.
                            binding.windON.isChecked = true
                        else
                            binding.windOFF.isChecked = true

                        // The mapping is direct: noCommThirdParty true checks thirdON and sets
                        // thirdPartySelected to true.
                        if (commResp.noCommThirdParty)
                            binding.thirdON.isChecked = true
                        else
                            binding.thirdOFF.isChecked = true

                        onDataReceived(result.body)
                    }
                    is ApiResult.Failure<*> -> {
                        showError(result.error)
                    }
                    else -> {}
                }
            }
        })

        getViewModel().genericResponseLiveData.observe(viewLifecycleOwner, object :
                Observer<ApiResult<*, *>> {
            override fun onChanged(result: ApiResult<*, *>) {
                when (result) {
                    is ApiResult.Empty -> {
                        // The submit stream shows progress through the binding's loading flag
                        // rather than showLoading.
                        binding.setLoading(true)
                    }
                    is ApiResult.Success<*> -> {
                        binding.setLoading(false)
                        AppUtils.logAnalyticsEvent(
                            "Account_Settings",
                            "Account_Communication_Settings",
                            null
                        )
                        // The response object is changed in place before it goes into the bundle,
                        // so the dialog receives the filled-in message.
                        val resultBundle = Bundle()
                        val genericResponse = result.body as GenericResponse
                        // A missing or blank message is replaced with the default text; a non-blank
                        // one is kept.
                        if (genericResponse.successMessage.isNullOrBlank()) {
                            genericResponse.successMessage = getString(R.string.communication_settings_success)
                        }
                        // The key is the canonical class name of GenericResponse.
                        resultBundle.putSerializable(GenericResponse::class.java.canonicalName, result.body)
                        ActionDialogFragment.show(activity, resultBundle, 4)
                    }
                    is ApiResult.Failure<*> -> {
                        binding.setLoading(false)
                        showError(result.error)
                    }
                    else -> {}
                }
            }
        })

        val viewModel = getViewModel()
        val user = WApplication.currentUser
        // Setting Empty before the launch lets the observer show loading at once, before the fetch
        // returns.
        viewModel.communicationStatusLiveData.value = ApiResult.Empty
        viewModel.viewModelScope.launch {
            viewModel.fetchCommunicationStatus(user)
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // For example, tapping windOFF turns windOFF white and windON dark, and sets windSelected
        // to false.
        when (checkedId) {
            R.id.windON -> {
                binding.windON.setTextColor(resources.getColor(R.color.text_white))
                binding.windOFF.setTextColor(resources.getColor(R.color.text_dark))
                windSelected = true
            }
            R.id.windOFF -> {
                binding.windON.setTextColor(resources.getColor(R.color.text_dark))
                binding.windOFF.setTextColor(resources.getColor(R.color.text_white))
                windSelected = false
            }

            R.id.thirdON -> {
                binding.thirdON.setTextColor(resources.getColor(R.color.text_white))
                binding.thirdOFF.setTextColor(resources.getColor(R.color.text_dark))
                thirdPartySelected = true
            }
            R.id.thirdOFF -> {
                binding.thirdON.setTextColor(resources.getColor(R.color.text_dark))
                binding.thirdOFF.setTextColor(resources.getColor(R.color.text_white))
                thirdPartySelected = false
            }
        }
        // Any checked change re-enables inputL, which starts out disabled in onCreateView.
        binding.inputL.setDisabled(false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only actionB is handled; clicks from other views are ignored.
            R.id.actionB -> {
                submitSettings()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FCommunicationSettingsBinding.inflate(inflater, container, false)

        binding.inputL.setDisabled(true)

        // All four texts start dark, and only the checked option is turned white later by
        // onCheckedChanged.
        binding.windON.setTextColor(resources.getColor(R.color.text_dark))
        binding.windOFF.setTextColor(resources.getColor(R.color.text_dark))
        binding.thirdON.setTextColor(resources.getColor(R.color.text_dark))
        binding.thirdOFF.setTextColor(resources.getColor(R.color.text_dark))

        binding.windGroup.setOnCheckedChangeListener(this)
        binding.thirdGroup.setOnCheckedChangeListener(this)

        // Passing this to the binding sends the layout's clicks to onClick.
        binding.setClickListener(this)

        binding.header.toolbar.setNavigationIcon(R.drawable.btn_back)
        binding.header.toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                // If fragmentManager is null, the safe call does nothing and no page is popped.
                fragmentManager?.popBackStack()
            }
        })
        return binding.root
    }

    /**
     * The flags and user are read into locals before the launch, so the request uses the values at
     * the moment of the call.
     */
    fun submitSettings() {
        val viewModel = getViewModel()
        val wind = windSelected
        val thirdParty = thirdPartySelected
        val user = WApplication.currentUser
        // Empty makes the submit observer turn on loading before the update runs.
        viewModel.genericResponseLiveData.value = ApiResult.Empty
        viewModel.viewModelScope.launch {
            viewModel.updateCommunicationStatus(
                user,
                wind,
                thirdParty
            )
        }
    }

    fun onRefresh() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
