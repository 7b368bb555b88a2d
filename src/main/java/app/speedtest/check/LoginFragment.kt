/*
 * Runs a two-step phone-number login: the user enters a number and requests a one-time code, then
 * enters the code and submits it. When the server asks, the second step also takes an email
 * address and newsletter and terms choices. The current step is held in binding.codeState, which
 * moves from CODE_INIT to CODE once otpLoginLiveData reports success. validateInputs reads that
 * step and the choice fields to enable the action button, and it runs again on every keystroke,
 * radio change and server response. Requesting a code starts a five-minute resend countdown, which
 * is cancelled when the fragment is destroyed.
 */
package app.speedtest.check

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import app.network.ApiResult
import app.adapter.AccountsAdapter
import app.ui.binding.LoginBinding
import app.speedtest.view.transformer.ScalePageTransformer
import app.status.StatusCode
import app.viewmodel.SessionViewModel

import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R

import kotlinx.coroutines.launch

import java.util.Date

class LoginFragment : BaseFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    lateinit var binding: LoginBinding
    var adapter: AccountsAdapter? = null
    /**
     * The same list instance is handed to AccountsAdapter in setupAccountsPager, so the adapter
     * and this fragment share it.
     */
    val accounts: ArrayList<User> = ArrayList()
    /**
     * Set only when the code response asks for the email field; from then on validateInputs also
     * demands a valid email, accepted terms and a newsletter choice.
     */
    var emailRequired = false
    /**
     * Null until the user picks a newsletter option, so validateInputs can tell "no choice yet"
     * apart from an explicit opt-out.
     */
    var newsletterOptIn: Boolean? = null
    var termsAccepted = false
    lateinit var termsUrl: String
    var deeplink: String? = null
    var encryptedMsisdn: String? = null

    /**
     * Minutes and seconds last shown in the resend text; updateResendText keeps the old values
     * when it has no send time to work from.
     */
    var min: Int = 0
    var sec: Int = 0
    var countDownTimer: CountDownTimer? = null
    var sentTime: Date? = null
    var endTime: Date? = null
    var timeLeftInMillis: Long = 0

    /**
     * Reset to true by every code request; while false, updateResendText shows the plain resend
     * label whatever time remains.
     */
    var enableResend: Boolean = true

    val viewModel: SessionViewModel by activityViewModels()

    // One observer for every tap, so each login result is handled once.
    private val resultObserver = LoginResultObserver(this)

    /**
     * With only one back-stack entry there is nothing to return to, so the whole activity closes.
     */
    fun handleBackPress() {
        if (parentFragmentManager.backStackEntryCount == 1) {
            requireActivity().finish()
        } else {
            // LiveData hands its latest value to observers that attach later, so clearing it keeps
            // an old login result from reaching the next screen's observer.
            viewModel.userStatusLiveData.value = null
            parentFragmentManager.popBackStack()
        }
    }

    fun openHomeAfterLogin() {
        viewModel.userStatusLiveData.value = null
        viewModel.otpLoginLiveData.value = null
        navigationManager.openHome(null, true)
        // The deeplink is opened only after home, so it sits on top of home; a null or blank link
        // is skipped.
        if (!deeplink.isNullOrBlank()) {
            navigationManager.openDeeplink(deeplink, null)
        }
    }

    fun setupAccountsPager() {
        // Builds the pager only once; later calls do nothing, so the page-change callback is never
        // registered twice.
        if (adapter == null) {
            adapter = AccountsAdapter(requireActivity(), parentFragmentManager, accounts)
            // The limit is taken from the list size at this moment, so all account pages stay
            // alive when the list is filled before this call.
            binding.pager.offscreenPageLimit = accounts.size
            binding.pager.adapter = adapter
            binding.pagerContainer.setPagerTransformer(ScalePageTransformer(0.5f, 0.0f, 0.2f))
            binding.pager.registerOnPageChangeCallback(UserPageChangeListener(this))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before the super call, so it is already set when the base implementation runs.
        screenName = "Login"
        super.onActivityCreated(savedInstanceState)


        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,object : OnBackPressedCallback(true ) {
                override fun handleOnBackPressed() {
                  handleBackPress()
                }
            })

        // Runs in the fragment's lifecycle scope and is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            loadUsersCoroutine(this@LoginFragment)
        }

        binding.msisdnInput.requestFocus()

        viewModel.otpLoginLiveData.observe(viewLifecycleOwner, Observer { result  ->
            when (result) {
                is ApiResult.Empty -> {
                    binding.setFormEnabled(true)
                }
                is ApiResult.Success -> {
                    binding.setFormEnabled(false)
                    binding.setCodeState(StatusCode.CODE)
                    // The keyboard is raised 200 ms later through the code field, after the state
                    // change above has taken effect on the form.
                    binding.codeInput.postDelayed(KeyboardShowRunnable(this), 200L)
                    binding.buttonBinding.text = getString(R.string.login)
                    if (result.body.displayEmailInputField) {
                        emailRequired = true
                        termsUrl = result.body.acceptTermsLink
                        binding.emailInput.isVisible = true
                        binding.newsletterLayout.isVisible = true
                        binding.termsLayout.isVisible = true
                        // With the email field shown, the code field's IME key moves to the next
                        // field and only the email field sends DONE. The DONE key is what triggers
                        // submission in the editor listener.
                        binding.codeInput.imeOptions = EditorInfo.IME_ACTION_NEXT
                        binding.emailInput.imeOptions = EditorInfo.IME_ACTION_DONE
                    } else {
                        binding.codeInput.imeOptions = EditorInfo.IME_ACTION_DONE
                    }
                    // Re-evaluates the button for the new CODE step, which needs the code (and the
                    // email and choices when required) before the button is enabled.
                    validateInputs()
                }
                is ApiResult.Failure -> {
                    binding.setFormEnabled(false)
                    binding.setClickListener(this)

                    showError(result.error)
                }
                else -> {
                }
            }
        })
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The chosen option is drawn in white and the other in dark. Either newsletter answer
        // satisfies validation, but terms must be on to pass.
        when (checkedId) {
            R.id.newletterON -> {
                binding.newsletterOn.setTextColor(resources.getColor(R.color.text_white))
                binding.newsletterOff.setTextColor(resources.getColor(R.color.text_dark))
                newsletterOptIn = true
            }
            R.id.newletterOFF -> {
                binding.newsletterOn.setTextColor(resources.getColor(R.color.text_dark))
                binding.newsletterOff.setTextColor(resources.getColor(R.color.text_white))
                newsletterOptIn = false
            }
            R.id.termsON -> {
                binding.termsOn.setTextColor(resources.getColor(R.color.text_white))
                binding.termsOff.setTextColor(resources.getColor(R.color.text_dark))
                termsAccepted = true
            }
            R.id.termsOFF -> {
                binding.termsOn.setTextColor(resources.getColor(R.color.text_dark))
                binding.termsOff.setTextColor(resources.getColor(R.color.text_white))
                termsAccepted = false
            }
        }
        validateInputs()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.actionB, R.id.codeBtn -> {
                // A null step ends the click with no action.
                when (binding.codeState ?: return) {
                    StatusCode.CODE_INIT -> {
                        requestOtp()
                    }
                    StatusCode.CODE -> {
                        val inputMsisdn = binding.msisdnInput.text.toString().trim()
                        val inputCode = binding.codeInput.text.toString().trim()
                        val inputEmail = binding.emailInput.text.toString().trim()
                        // A null newsletter choice is sent as false. Whether an email is required
                        // is taken from the field's visibility, not from emailRequired.
                        viewModel.setMsisdnLoginFlow(
                            msisdn = inputMsisdn,
                            otp = inputCode,
                            email = inputEmail,
                            newsletter = newsletterOptIn == true,
                            emailRequired = binding.emailInput.isVisible
                        )
                        viewModel.userStatusLiveData.observe(viewLifecycleOwner, resultObserver)
                    }
                }
            }
            R.id.retryTV -> {
                // Resending goes through the same path as the first request, so it restarts the
                // countdown.
                requestOtp()
            }
            R.id.termsTV -> {
                navigationManager.openUrl(Uri.parse(termsUrl))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get arguments if available
        arguments?.let {
            // Keys that are absent leave the fields null.
            if (it.containsKey("encryptedMsisdn")) {
                encryptedMsisdn = it.getString("encryptedMsisdn")
            }
            if (it.containsKey("deeplink")) {
                deeplink = it.getString("deeplink")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LoginBinding.inflate(inflater, container, false)
        // Every new view starts at the number-entry step, whatever step the previous view reached.
        binding.setCodeState(StatusCode.CODE_INIT)
        binding.setClickListener(this)

        binding.msisdnInput.onFocusChangeListener = focusChangeListener
        binding.codeInput.onFocusChangeListener = focusChangeListener

        binding.newsletterGroup.setOnCheckedChangeListener(this)
        binding.termsGroup.setOnCheckedChangeListener(this)

        // Two toolbars get a back icon and both send the user to handleBackPress.
        binding.toolbarBinding.toolbar.setNavigationIcon(R.drawable.btn_back)
        binding.toolbar.setNavigationIcon(R.drawable.btn_back_white)
        binding.toolbarBinding.toolbar.setNavigationOnClickListener { handleBackPress() }
        binding.toolbar.setNavigationOnClickListener { handleBackPress() }

        val editorActionListener: TextView.OnEditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // validateInputs returns true while the button must stay disabled. Only a
                    // complete form is submitted, through the same onClick path as a tap on the
                    // button.
                    if (!validateInputs()) {
                        onClick(binding.buttonBinding.root)
                    }
                }
            }
            // Returning false leaves the IME action unconsumed, so the default editor handling
            // still runs.
            false
        }
        binding.msisdnInput.setOnEditorActionListener(editorActionListener)
        binding.codeInput.setOnEditorActionListener(editorActionListener)
        binding.emailInput.setOnEditorActionListener(editorActionListener)

        // Every edit in any of the three fields re-runs validation and updates the button at once.
        binding.msisdnInput.addTextChangedListener(textWatcher)
        binding.codeInput.addTextChangedListener(textWatcher)
        binding.emailInput.addTextChangedListener(textWatcher)

        val termsPrompt: Spannable = SpannableString(
                getString(R.string.accept_terms_prompt_one) + getString(R.string.accept_terms_prompt_two))
        // Only the text after the first prompt string is coloured. For example, if part one is 10
        // characters and the whole text is 25, characters 10 to 24 are blue.
        termsPrompt.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_blue)),
                getString(R.string.accept_terms_prompt_one).length,
                termsPrompt.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        binding.termsText.text = termsPrompt

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from a timer that would outlive the fragment.
        countDownTimer?.cancel()
    }

    fun requestOtp() {
        enableResend = true
        val msisdn = binding.msisdnInput.text.toString().trim()
        // The trimmed number is passed to the view model; its answer arrives on otpLoginLiveData
        // and is handled in onActivityCreated.
        viewModel.setMsisdnValidityFlow(msisdn)
        // five-minute countdown before the code can be resent
        sentTime = Date()
        // 5 × 60 × 1000 = 300000 ms after the send time.
        endTime = Date(sentTime!!.time + 5 * 60 * 1000)
        if (endTime != null && sentTime != null) {
            if (endTime!!.after(sentTime)) {
                timeLeftInMillis = endTime!!.time - sentTime!!.time
                // Any timer still running from an earlier request is cancelled first, so only one
                // countdown ticks at a time. The new timer is started with a 1000 ms interval.
                countDownTimer?.cancel()
                countDownTimer = ResendCountdownTimer(this, timeLeftInMillis, 1000L).start()
            } else {
                updateResendText()
                enableResend = false
            }
        }
    }

    val textWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            validateInputs()
        }
        override fun afterTextChanged(s: Editable) {
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
    }

    // returns true while the button has to stay disabled
    fun validateInputs(): Boolean {
        // Lengths are measured after trimming: the number needs at least 10 characters (9 fails),
        // the code at least 2, and the email must also match Patterns.EMAIL_ADDRESS.
        val msisdnValid = binding.msisdnInput.text != null && binding.msisdnInput.text.toString().trim().length > 9
        val codeValid = binding.codeInput.text != null && binding.codeInput.text.toString().trim().length > 1
        val emailValid =
                binding.emailInput.text != null && binding.emailInput.text.toString().trim().length > 1 && binding.emailInput.text.toString().trim().isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(binding.emailInput.text.toString().trim()).matches()
        // At CODE_INIT only the number matters. At CODE the code is also needed, plus email,
        // accepted terms and a newsletter choice when emailRequired. Any other step keeps the
        // button disabled.
        val enabled = when (binding.codeState) {
            StatusCode.CODE_INIT -> msisdnValid
            StatusCode.CODE -> if (emailRequired) msisdnValid && codeValid && emailValid && termsAccepted && newsletterOptIn != null else msisdnValid && codeValid
            else -> false
        }
        binding.buttonBinding.setEnabled(enabled)
        return !enabled
    }

    val focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (v is EditText) {
            // On focus gain the keyboard is shown for whichever view the activity reports as
            // focused. Any exception is swallowed, including the IllegalStateException
            // requireActivity throws when the fragment is detached.
            if (hasFocus) {
                try {
                    val view = requireActivity().currentFocus
                    if (view != null) {
                        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    // updates the retry text with the remaining minutes and seconds
    fun updateResendText() {
        if (sentTime != null && endTime != null) {
            // Turns the remaining milliseconds into whole seconds and splits them into minutes
            // within the hour and seconds. For example, 299000 ms gives diff 299, 0 days and 0
            // hours, so min = 4, sec = 59, shown as "04:59". 300000 ms gives 5 and 0.
            val diff: Long = timeLeftInMillis / 1000
            val elapsedDays: Int = (diff / 86400).toInt()
            val elapsedHours: Int = (diff / 3600).toInt()

            min = (diff / 60).toInt() - elapsedDays.times(24).times(60) - (elapsedHours - elapsedDays.times(24)).times(60)
            sec = diff.toInt() % 60
        }

        try {
            // The label stays disabled and shows the countdown while time remains. Once both parts
            // reach zero, or resend is not allowed, it is re-enabled with the plain resend text.
            if (enableResend && (min > 0 || sec > 0)) {
                binding.resendText.isEnabled = false
                val remainingTime = getString(R.string.resend_sms_in) + " " + "${String.format("%02d", min)}:${String.format("%02d", sec)}"
                binding.resendText.text = remainingTime
            } else {
                binding.resendText.isEnabled = true
                binding.resendText.setText(R.string.resend_sms)
            }
        } catch (e: Exception) {
            // Failures while updating the label are printed and otherwise ignored.
            e.printStackTrace()
        }
    }

    // The error's button brings the form back, with what the user typed, to be corrected and sent again.
    override fun handleErrorType(error: Int) = onDataReceived(null)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val INITIAL_INDEX = 0
    }

}
