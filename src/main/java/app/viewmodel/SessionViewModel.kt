/*
 * Holds the signed-in session for the UI in three LiveData fields: the one-time-code answer, the
 * user status and the dashboard config, each an ApiResult that is reset to Empty or null before a
 * reload. Password login calls credentials login, then mobile login with the returned token, then
 * handleLoginSuccess, then a status fetch. A successful status fetch chains into
 * loadDashboardConfig, which stores the remote config in the database and posts the config loaded
 * back from local storage. Failures anywhere in that chain go into both the status and dashboard
 * fields, so one observer sees them. WApplication.currentUser is the shared session:
 * handleLoginSuccess sets it and logout clears it.
 */
package app.viewmodel

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.deeplink.DeepLinkRouter
import app.dashboard.config.DashboardConfigLoader
import app.elevation.click.DeleteUserTask
import app.elevation.click.UserHelper
import app.network.ApiResult
import app.util.AppUtils
import co.syvitro.opal.sdk.Opal
import gr.selmetix.common.WApplication
import gr.selmetix.common.configuration.model.DashboardConfig
import gr.selmetix.common.io.network.model.CredentialsLoginRequest
import gr.selmetix.common.io.network.model.MobileLoginRequest
import gr.selmetix.common.io.network.model.bundles.UserStatusRequest
import gr.selmetix.common.model.OtpLogin
import gr.selmetix.common.model.User
import gr.selmetix.common.model.UserStatus
import gr.selmetix.common.model.WError
import gr.selmetix.mobilebroadband.MB
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.MainActivity
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * This Class is responsible for holding app current user data along with their
 * user status data and their dashboard config
 *
 * */
class SessionViewModel : BaseViewModel() {
    /**
     * Null means cleared: refreshUserStatus and logout set it to null before a reload or on
     * sign-out. Otherwise it holds the last Success or Failure from fetchUserStatus.
     */
    val userStatusLiveData = MutableLiveData<ApiResult<UserStatus, WError>>()
    /**
     * Receives Failure results from the status and login steps as well as from the config fetch,
     * so it can fail even when the config request itself never ran.
     */
    val dashboardConfigLiveData = MutableLiveData<ApiResult<DashboardConfig, WError>>()

    /**
     * Written only by the validity and login flows and cleared on logout.
     */
    val otpLoginLiveData = MutableLiveData<ApiResult<OtpLogin, WError>>()

    /**
     * Runs at construction, so a session cached in WApplication.currentUser starts a status fetch,
     * and then a dashboard load, with no call from the UI.
     */
    init {
        // Load the user's data in case we have a user session (cached)
        if (WApplication.currentUser != null) {
            viewModelScope.launch { fetchUserStatus(WApplication.currentUser) }
        }
    }

    /**
     * Only Failure results are written out; Success and any other result leave both fields
     * unchanged.
     */
    private fun propagateError(result: ApiResult<*, WError>) {
        if (result is ApiResult.Failure) {
            userStatusLiveData.value = result
            dashboardConfigLiveData.value = result
        }
    }

    /** Asks for a one-time code for the msisdn; the answer arrives in otpLoginLiveData. */
    fun setMsisdnValidityFlow(msisdn: String) {
        // MsisdnValidityFlow gets this view model and is run by invoking it inside viewModelScope,
        // so it is cancelled with the view model.
        viewModelScope.launch { MsisdnValidityFlow(this@SessionViewModel, msisdn)() }
    }

    /** Logs in with the one-time code; the outcome arrives in userStatusLiveData and dashboardConfigLiveData. */
    fun setMsisdnLoginFlow(msisdn: String, otp: String, email: String, newsletter: Boolean, emailRequired: Boolean) {
        viewModelScope.launch { MsisdnLoginFlow(this@SessionViewModel, msisdn, otp, email, newsletter, emailRequired)() }
    }

    /**
     * Marks the dashboard as loading first, so observers see Empty until the whole chain ends.
     */
    fun login(username: String, password: String) {
        dashboardConfigLiveData.value = ApiResult.Empty.instance()
        viewModelScope.launch {
            // Try to login user
            val credentialsLoginResult = service.credentialsLogin(
                    CredentialsLoginRequest(username, password))

            // Any non-Success ends the chain; only a Failure reaches the observers, so any other
            // result leaves the dashboard at Empty.
            if (credentialsLoginResult !is ApiResult.Success) {
                propagateError(credentialsLoginResult)
                return@launch
            }

            // Success login, fetch mobile user with that token
            val access_token = credentialsLoginResult.body.token
            // The token from the credentials step is sent as the authorization for the mobile
            // login.
            val mobileLoginResult = service.mobileLogin(access_token, MobileLoginRequest(false))
            if (mobileLoginResult is ApiResult.Success) {
                // let's fetch user status and dashboard next

                val user = mobileLoginResult.body.also {
                    // The token and login type are set on the returned user before
                    // handleLoginSuccess saves it, so the stored user keeps them.
                    it.userToken = access_token
                    it.loginType = User.LOGIN_TYPE_PASSWORD
                }
                // Without silent, this sets WApplication.currentUser before the status fetch, and
                // loadDashboardConfig reads that global for the user_id parameter.
                handleLoginSuccess(application, userHelper, user, password)
                userStatusLiveData.value = null
                refreshUserStatus(user)
            } else {
                propagateError(mobileLoginResult)
                return@launch
            }
        }
    }

    /**
     * Must be called on the main thread because it sets LiveData values directly. A null user
     * sends null token and MSISDN.
     */
    suspend fun fetchUserStatus(user: User?) {
        val userStatusResult = service.getUserStatus(user?.userToken, user?.encryptedMSISDN,
                UserStatusRequest(user))
        if (userStatusResult is ApiResult.Success) {
            // SUCCESS
            userStatusLiveData.value = userStatusResult
            // The dashboard is loaded only after a successful status fetch.
            loadDashboardConfig(user)
        } else if (userStatusResult is ApiResult.Failure) {
            // FAILURE
            userStatusLiveData.value = userStatusResult
            // The status failure also goes into the dashboard field, so a dashboard observer stops
            // waiting.
            dashboardConfigLiveData.value = userStatusResult
        }
    }

    /**
     * Reload user status and dashboard config
     * */
    @JvmOverloads
    fun refreshUserStatus(user: User? = WApplication.currentUser) {
        // Both fields are reset before the coroutine starts. With @JvmOverloads, Java callers also
        // get a no-argument overload that uses WApplication.currentUser.
        dashboardConfigLiveData.value = ApiResult.Empty.instance()
        userStatusLiveData.value = null
        viewModelScope.launch { fetchUserStatus(user) }
    }

    /**
     * Load the dashboard config into live data
     *
     * */
    fun loadDashboardConfig(user: User?) {
        // Set INITIAL STATE
        dashboardConfigLiveData.value = ApiResult.Empty.instance()

        // First grab UUID from the local storage.
        val preferences = application.getSharedPreferences("WIND_MB_PREFERENCES", Context.MODE_PRIVATE)
        // The anonymous id is created once per install and reused on every later config request.
        var anonymousUniqueUserId = preferences.getString("anonymous_uuid", null)

        // In case there is no anonymousUniqueUserId, create a unique one
        // and store it into local storage
        if (TextUtils.isEmpty(anonymousUniqueUserId)) {
            // MB.defaultUser is used when it is non-empty; otherwise a random UUID keeps its
            // 36-character layout but has its first 8 hex characters replaced by the fixed prefix.
            anonymousUniqueUserId = if (TextUtils.isEmpty(MB.defaultUser)) {
                // create the device id in the format 2bad2bad-XXXX-XXXX-XXXX-XXXXXXXXXXXX
                "2bad2bad" + UUID.randomUUID().toString().substring(8)
            } else {
                MB.defaultUser
            }

            // commit() writes synchronously, so the id is on disk before the request below that
            // sends it.
            application.getSharedPreferences("WIND_MB_PREFERENCES", Context.MODE_PRIVATE)
                    .edit().apply {
                        putString("anonymous_uuid", anonymousUniqueUserId)
                        commit()
                    }
        }

        // The stored config's id is sent as current_version, or null when nothing is stored for
        // this user's encryptedMSISDN.
        viewModelScope.launch {
            // Load the stored configuration of the user
            val dashboardConfig = database.configurationDao().getByUserId(user?.encryptedMSISDN)

            // Prepare the query map before send the request
            val paramMap = hashMapOf<String, Any?>(
                    "user_id" to WApplication.currentUser?.encryptedMSISDN,
                    "current_version" to dashboardConfig?.id,
                    "debug" to false,
                    "spec_version" to 1,
                    "anonymous_user_id" to anonymousUniqueUserId
            )

            // Fetch the result from remote end point
            val remoteConfigResult = repository.fetchConfiguration(paramMap)
            // A result that is neither Success nor Failure leaves the dashboard at Empty.
            if (remoteConfigResult is ApiResult.Success) {
                // SUCCESS

                val newDashboardConfig = remoteConfigResult.body.apply {
                    // isFree must be computed before the placeholder id is assigned below;
                    // otherwise the blank check could never be true.
                    isFree = userId.isNullOrBlank()
                    // set a default userId when there is none
                    if (this@apply.userId.isNullOrBlank()) {
                        this@apply.userId = "AHRG#&YB#FBHILHN"
                    }
                }
                // A failed database update is swallowed, and the dashboard is still loaded from
                // whatever the local store holds.
                try {
                    database.configurationDao().update(newDashboardConfig)
                } catch (ignored: Exception) {
                }

                // Load the dashboard of the user
                val locallyDashboardConfig = DashboardConfigLoader().loadDashboardConfig(user)
                // The config posted is the one DashboardConfigLoader reads back locally, not the
                // raw remote body. postValue delivers it on a later main-thread pass.
                dashboardConfigLiveData.postValue(ApiResult.Success(locallyDashboardConfig!!))
            } else if (remoteConfigResult is ApiResult.Failure) {
                // FAILURE
                dashboardConfigLiveData.value = remoteConfigResult
            }
        }

    }

    /**
     * Handle logout, clear user's credentials etc etc
     * */
    fun logout(navigationManager: DeepLinkRouter) {
        // Remove user specific data
        otpLoginLiveData.value = null
        // The fields are cleared before navigation, so screens observing them see null rather than
        // the last user's data.
        userStatusLiveData.value = null
        dashboardConfigLiveData.value = null

        // Logout from opal service
        Opal.logoutUser()

        // The user is captured before currentUser is cleared, so the delete task still gets it.
        val user = WApplication.currentUser
        if (user != null) {
            // Deleting the stored user runs on the disk executor. The session is cleared at once
            // on this thread, without waiting for the delete.
            userHelper.appExecutors.diskExecutor.execute(DeleteUserTask(userHelper, user))
            WApplication.currentUser = null
        }
        // The walkthrough screens are opened after every field and session value is cleared.
        navigationManager.openWalkthroughs(true)
    }

    /**
     * Static entry points for code that has no view model instance or cannot reach its private
     * members, such as the login flows.
     */
    companion object {
        /** Puts a failed result into the user status and dashboard config of owner. */
        fun propagateError(owner: SessionViewModel, result: ApiResult<*, WError>) = owner.propagateError(result)

        /**
         * Helper method perform user login success operation
         * i.e: saving, inserting etc
         * */
        @JvmOverloads
        fun handleLoginSuccess(context: Context, userHelper: UserHelper, user: User, password: String?, silent: Boolean = false) {
            // Nothing is saved or shown unless the server marked the login a success.
            if (user.isSuccess) {
                user.password = password

                // With silent set, the current session, the Opal login and the analytics event are
                // skipped. The competition notification is still shown, and the user is still
                // saved.
                if (!silent) {
                    // Set up default user
                    WApplication.currentUser = user

                    // Login user to opal service
                    user.encryptedMSISDN
                            .takeIf { !it.isNullOrBlank() }
                            ?.apply {
                                // Runs only when encryptedMSISDN is non-blank, so the analytics
                                // event fires only with it.
                                Opal.loginUser(this)
                                // Track login
                                AppUtils.logAnalyticsEvent("User_Management", "Login", null)
                            }
                }

                val competitionMessage = user.competitionMessage

                // Show the competition message as a notification
                try {
                    if (!TextUtils.isEmpty(competitionMessage)) {
                        try {
                            // A non-numeric msisdn throws here and is caught below, so there is no
                            // notification but the user is still saved. A long number keeps only
                            // its low 32 bits, e.g. 6912345678 becomes -1677588914.
                            val notificationId = user.msisdn.toLong().toInt()
                            val id = context.getString(R.string.app_name)
                            val notificationManager: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {
                                    // On Android O and later a notification needs a channel. The
                                    // app name is used as both the channel id and its name.
                                    val mChannel = NotificationChannel(id, id, NotificationManager.IMPORTANCE_DEFAULT)
                                    notificationManager!!.createNotificationChannel(mChannel)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            val mBuilder = NotificationCompat.Builder(context, id)
                            mBuilder.setSmallIcon(R.drawable.ic_opal_statusbar)
                            mBuilder.setContentTitle(user.fullTitle)

                            // The intent to open application after notification clicked
                            val intent = Intent(context, MainActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                putExtra("encrypted_msisdn", user.encryptedMSISDN)
                            }

                            // The msisdn-derived request code gives each user its own
                            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an
                            // existing one with the same code.
                            val contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                            mBuilder.setContentIntent(contentIntent)
                            mBuilder.setGroup("myMB")

                            val bigText = NotificationCompat.BigTextStyle()
                            bigText.bigText(competitionMessage)
                            mBuilder.setStyle(bigText)
                            mBuilder.setContentText(competitionMessage)

                            val notification = mBuilder.build()
                            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            // The same notificationId is used, so a new message for the same user
                            // replaces the earlier notification.
                            notificationManager?.notify(notificationId, notification)
                        } catch (ignored: Exception) {
                            ignored.printStackTrace()
                        }
                    }
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }

                // Save the user
                userHelper.saveUser(user, !silent)
            }
        }
    }
}
