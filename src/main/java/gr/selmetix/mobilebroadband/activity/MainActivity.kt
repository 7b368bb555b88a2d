/*
 * Routes every intent the activity receives to a start screen. An account name or encrypted msisdn
 * extra looks up a stored User and opens home for it, a data URI becomes a deep link, and a REASON
 * extra resets the session view model and may show an expired-login dialog. onCreate and
 * onNewIntent both feed handleIntent, which clears the activity's intent when done.
 * WApplication.currentUser is the shared state: applyUser sets it, and every fallback reads it to
 * choose between home and the walkthroughs. Lookups run in lifecycleScope coroutines, so their
 * navigation happens after handleIntent has returned.
 */
package gr.selmetix.mobilebroadband.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.dialog.ActionDialogFragment
import app.viewmodel.SessionViewModel
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.User
import gr.selmetix.common.model.WError
import gr.selmetix.mobilebroadband.R
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    private val viewModel: SessionViewModel by viewModels()

    /**
     * Deep link or context could lead to every screen of the app
     * here we handle every possible case, to show wanted screen
     */
    private fun handleIntent(intent: Intent?) {
        intent?.let {
            // Extras are checked in a fixed order, so an intent with both account_name and
            // encrypted_msisdn takes only the account name path.
            if (it.hasExtra("account_name")) {
                handleAccountNameLogin(it)
            } else if (it.hasExtra("encrypted_msisdn")) {
                handleOtpLogin(it)
            } else if (it.data != null) {
                // Handle deep linking
                navigationManager!!.goHome()
                // Home is opened before the deep link is handled, and the URI is logged.
                app.logging.AppLogger.forClass(MainActivity::class.java).log("handleIntent", it.data.toString())
                navigationManager!!.handleDeepLink(it.data, null)
            // Logged out
            } else if (it.hasExtra("REASON")) {
                // Clears the session's cached OTP, status and dashboard values before the default
                // screen is shown.
                viewModel.otpLoginLiveData.value = null
                viewModel.userStatusLiveData.value = null
                viewModel.dashboardConfigLiveData.value = null
                // The dialog below opens over the screen to log in again from.
                showDefaultContent()

                // A missing REASON reads as 0, so it and any code other than 401 or -401 show only
                // the default screen with no dialog.
                when (it.getIntExtra("REASON", 0)) {
                    // both codes show the expired OTP message
                    -401, 401 -> {
                        val bundle = Bundle()
                        val error = WError()
                        error.message = getString(R.string.logout_otp_expired)
                        // The error is keyed by the WError canonical class name.
                        bundle.putSerializable(WError::class.java.canonicalName, error)
                        ActionDialogFragment.show(this, bundle, 24)
                    }
                }
            } else {
                showDefaultContent()
            }
        } ?: run {
            // With no intent, an empty back stack gets the default screen, and otherwise the
            // current screen is left as it is.
            if (supportFragmentManager.backStackEntryCount == 0) {
                showDefaultContent()
            }
        }
        // Runs after every branch, so getIntent returns null afterwards.
        setIntent(null)
    }

    private fun handleAccountNameLogin(intent: Intent) {
        val accountName = intent.getStringExtra("account_name")
        if (!accountName.isNullOrBlank()) {
            lifecycleScope.launch {

                // try with lowercase first
                database.userDao().findByUsername(accountName.lowercase())?.let {
                    applyUser(it)
                } ?: kotlin.run {
                    // fallback to original value
                    database.userDao().findByUsername(accountName)?.let {
                        applyUser(it)
                    } ?: kotlin.run {
                        navigationManager!!.openWalkthroughs(false)
                    }
                }
            }
        } else {
            // check if a user is already set
            if (WApplication.currentUser != null) {
                // The flag is true only when fragments are already on the back stack.
                navigationManager!!.openHome(WApplication.currentUser, supportFragmentManager.backStackEntryCount > 0)
            } else {
                navigationManager!!.openWalkthroughs(false)
            }
        }
    }

    /**
     * This method handles login
     * with an encrypted msisdn
     */
    private fun handleOtpLogin(intent: Intent) {
        val encryptedMsisdn = intent.getStringExtra("encrypted_msisdn")
        if (!encryptedMsisdn.isNullOrBlank()) {
            lifecycleScope.launch {
                // A null result reaches applyUser, which then opens the walkthroughs.
                val user = database.userDao().findByEncryptedMsisdnSuspend(encryptedMsisdn)
                applyUser(user)
            }
        } else {
            // check if a user is already set
            if (WApplication.currentUser != null) {
                navigationManager!!.openHome(WApplication.currentUser, supportFragmentManager.backStackEntryCount > 0)
            } else {
                navigationManager!!.openWalkthroughs(false)
            }
        }
    }

    /**
     * Opens home for the current user if one is set,
     * otherwise the fallback screen.
     */
    private fun showDefaultContent() {
        if (WApplication.currentUser != null) {
            navigationManager!!.openHome(WApplication.currentUser, false)
        } else {
            navigationManager!!.openWalkthroughs(false)
        }
    }

    override fun onBackPressed() {
        // With two or more entries the default back handling runs; with one or none the activity
        // finishes.
        if (supportFragmentManager.backStackEntryCount > 1) {
            // will handle back button
            return super.onBackPressed()
        } else {
            // we handle 1 level deep all others are ignored
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        handleIntent(intent)
    }

    /**
     * The new intent is handled directly, because super.onNewIntent does not replace the one
     * returned by getIntent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    // WORKAROUND FOR BUG 19917
    override fun onSaveInstanceState(outState: Bundle) {
        // The entry is written before super, so the saved bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")
        super.onSaveInstanceState(outState)
    }

    // Stores the found user and opens home, or falls back when no user was found
    private fun applyUser(user: User?) {
        user?.let {
            // The global user is set first, because openHome below is passed
            // WApplication.currentUser.
            WApplication.currentUser = it
            userHelper.saveUser(it, true)
            navigationManager!!.openHome(WApplication.currentUser, supportFragmentManager.backStackEntryCount > 0)
        } ?: run {
            navigationManager!!.openWalkthroughs(false)
        }
    }
}
