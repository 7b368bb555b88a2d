package app.speedtest.check

import androidx.viewpager2.widget.ViewPager2

import app.status.StatusCode

import gr.selmetix.common.model.User

/**
 * This is instantiated in order to handle the paging of the accounts view
 *
 */
// The PageChangeCallback listener
class UserPageChangeListener : ViewPager2.OnPageChangeCallback {
    private val owner: LoginFragment

    /**
     * PageChange Listener constructor
     *
     */
    constructor(owner: LoginFragment) {
        this.owner = owner
    }

    /**
     * Clears the login fields when the selected account has no user name,
     * otherwise fills in the msisdn of an OTP account
     *
     * @param position the selected page
     */
    override fun onPageSelected(position: Int) {
        // Both branches reset the status to this initial code before touching the fields.
        val code = StatusCode.CODE_INIT
        // position must be a valid index into owner.accounts. A blank user name clears every login
        // field.
        if (owner.accounts[position].userName.isBlank()) {
            owner.binding.setCodeState(code)
            owner.binding.msisdnInput.setText(null)
            owner.binding.codeInput.setText(null)
            owner.binding.emailInput.setText(null)
        } else {
            val user: User = owner.accounts[position]
            // Non-OTP accounts leave the fields as they are.
            if (user.isOTP) {
                owner.binding.setCodeState(code)
                val msisdn: String? = user.msisdn
                owner.binding.msisdnInput.setText(msisdn)
            }
        }
    }
}
