/*
 * Collects app, custom and screen events, checks and converts their data, and hands each one to
 * RequestManager as an Event on the TBOpalExecutor. The companion keeps one shared instance that
 * listens for property changes. When the kit's init flag turns true it registers ActivityLifecycle
 * with the Application, and when it turns false it removes those callbacks and unregisters the
 * kit. Session state lives in the Session object: generateSession starts a random id with sequence
 * 1 only if none exists, sequence hands out rising numbers, and invalidateSession resets
 * everything, which also happens after each +APP_CLOSED event is passed on.
 */
package co.syvitro.opal.sdk.analytics

import android.app.Application
import androidx.annotation.Keep
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.configuration.ConfigurationManager
import co.syvitro.opal.sdk.database.Event
import co.syvitro.opal.sdk.exception.TBOpalValidationException
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.DeviceHelper
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import java.beans.PropertyChangeEvent
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.StringTokenizer
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject
import validation.Validator

class AnalyticsKit : TBOpalKit(), AnalyticsInterface {

    /**
     * Wraps one event in a single-item list with type app_usage and campaign NO_CAMPAIGN; callers
     * run it on the executor thread. For +APP_CLOSED the session is cleared only after the event
     * has been handed to RequestManager.
     */
    private fun logEventInOpal(category: String, action: String, extra: JSONObject?) {
        val eventList = ArrayList<Event>()
        eventList.add(Event(action, extra, category, "app_usage", "NO_CAMPAIGN"))
        RequestManager.getInstance().logEventsInOpal(eventList)
        if (action == "+APP_CLOSED") {
            invalidateSession()
        }
    }

    /**
     * Used for SDK events such as +APP_OPENED: it skips validation and sanitizing, passes extra as
     * given, drops the call when the kit is unavailable and only prints errors from submitting.
     */
    fun logAppEvent(category: String, action: String, extra: JSONObject?) {
        if (!isAvailable) {
            return
        }
        try {
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "logAppEvent") {
                logEventInOpal(category, action, extra)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Validation runs on the executor, not on the caller's thread. Unless validate is false,
     * category and action must be non-empty and match Validator.regexKeyPart. data is converted by
     * Validator.sanitize, and a null map becomes an empty JSONObject. Any failure is written to
     * the external logger and the event is dropped.
     */
    internal fun logEvent(category: String, action: String, data: HashMap<String, Any>?, validate: Boolean = true) {
        if (!isAvailable) {
            return
        }
        try {
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "logEvent") {

                if (validate) {
                    if (UtilitiesHelper.isEmpty(category)) {
                        Logger.external().e("Log Event", "Category is invalid")
                        return@TBOpalRunnable
                    } else if (!Validator.regexKeyPart.matcher(category).matches()) {
                        Logger.external().e("Log Event", "Category is invalid")
                        return@TBOpalRunnable
                    }
                    if (UtilitiesHelper.isEmpty(action) || !Validator.regexKeyPart.matcher(action).matches()) {
                        Logger.external().e("Log Event", "Action is invalid")
                        return@TBOpalRunnable
                    }
                }

                val extra: JSONObject
                if (data != null) {

                    try {
                        extra = Validator.sanitize(data)
                    } catch (err:TBOpalValidationException) {
                        Logger.external().e("Log Event", err.message.toString())
                        return@TBOpalRunnable
                    }

                } else {
                    extra = JSONObject()
                }

                logEventInOpal(category, action, extra)

                Logger.external().d("Log Event", "Successfully logged event with:")
                Logger.external().d("Category", category)
                Logger.external().d("Action", action)
                // A null map prints as "null" because of the string concatenation.
                Logger.external().d("Extra Data", data?.toString() + "")

            })
        } catch (exception: Exception) {
            // Any exception from submitting is reported as the SDK not being initialized.
            Logger.external().e("Log Event", "OPAL is not initialized. Please check the OPAL SDK Documentation")
        }

    }

    /**
     * Screen names must match Validator.regexDomain. Group names, the final screen name and the
     * current rotation are added to the sanitized data, and the result is logged in the default
     * category as +SCREEN_OPENED.
     */
    internal fun logScreen(name: String, data: HashMap<String, Any>?) {

        if (!isAvailable) {
            return
        }

        try {
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "logScreen") {
                if (UtilitiesHelper.isEmpty(name) || !Validator.regexDomain.matcher(name).matches()) {

                    Logger.external().e("Log Screen", "Screen name is invalid (does not match a domain pattern)")
                    return@TBOpalRunnable
                }

                var screenName = name
                val groups = JSONArray()

                // Every dot-separated part but the last is a screen group
                val tokens = StringTokenizer(name, ".")
                // E.g. "shop.cart.checkout" has 3 tokens: the loop puts "shop" and "cart" into
                // groups and the last token "checkout" becomes screenName; "home" has 1 token, so
                // groups stays empty and the full name is used.
                val nTokens = tokens.countTokens()
                if (nTokens > 1) {
                    for (i in 0 until nTokens - 1) {
                        groups.put(tokens.nextToken())
                    }
                    screenName = tokens.nextToken()
                }

                try {
                    val extra: JSONObject
                    if (data != null) {
                        try {
                            extra = Validator.sanitize(data)
                        } catch (err: TBOpalValidationException) {
                            Logger.external().w("Log Screen", err.message.toString())
                            return@TBOpalRunnable
                        }

                    } else {
                        extra = JSONObject()
                    }

                    // JSONObject.put replaces existing keys, so these three fields override any
                    // same-named keys in the caller's data.
                    extra.put("screen_name", screenName)
                    extra.put("screen_groups", groups)
                    extra.put("orientation", DeviceHelper.getRotation())

                    logEventInOpal(AnalyticsInterface.EVENT_CATEGORY_DEFAULT, "+SCREEN_OPENED", extra)

                    Logger.external().d("Log Screen", "Successfully logged screen with:")
                    Logger.external().d("Name", name)
                    Logger.external().d("Extra Data", data?.toString() + "")
                } catch (err:Exception) {
                    // Errors while building the JSON or logging are only reported as a warning;
                    // the event is lost.
                    Logger.external().w("Log Screen", "An error occured, please check your data")
                }
            })
        }catch(err:Exception) {
            Logger.external().e("Log Screen", "OPAL is not initialized. Please check the OPAL SDK Documentation")
        }
    }

    /**
     * Routes an interface-level event into the default category through the unvalidated app-event
     * path.
     */
    override fun logDefaultAppEvent(action: String, extra: JSONObject?) {
        logAppEvent(AnalyticsInterface.EVENT_CATEGORY_DEFAULT, action, extra)
    }

    @Keep
    companion object {

        val TAG = AnalyticsKit::class.java.simpleName
        private var instance: AnalyticsKit? = null

        /**
         * Subscribes to property changes only once, when the shared kit is first created.
         */
        fun getInstance(): AnalyticsKit {
            if (instance == null) {
                instance = AnalyticsKit()
                instance!!.addPropertyChangeListener()
            }
            return instance!!
        }
    }

    /**
     * Returns the shared instance, not a new kit.
     */
    override fun init(): AnalyticsKit {
        return AnalyticsKit.getInstance()
    }
    /**
     * Applies the flag's current value, so registration matches the state at startup as well as
     * later changes.
     */
    override fun initialize() {
        updateLifecycleRegistration(init.get())
    }

    /**
     * Only the init property toggles lifecycle registration; other property names are ignored.
     */
    override fun propertyChange(propertyChangeEvent: PropertyChangeEvent) {
        if (propertyChangeEvent.propertyName == "init") {
            val init = propertyChangeEvent.newValue as Boolean
            updateLifecycleRegistration(init)
        }
    }

    /**
     * Opal.ctx must be an Application or the cast throws. isRegistered keeps callbacks from
     * being registered or removed twice; turning init off also unregisters the kit.
     */
    fun updateLifecycleRegistration(init: Boolean) {
        if (init) {
            val activityLifecycle = ActivityLifecycle.getInstance(Opal.ctx as Application)
            Logger.internal().d(ActivityLifecycle.TAG, "register")
            if (activityLifecycle.application != null && !activityLifecycle.isRegistered) {
                activityLifecycle.application.registerActivityLifecycleCallbacks(activityLifecycle)
                activityLifecycle.isRegistered = true
            }
        } else {
            val activityLifecycle = ActivityLifecycle.getInstance(Opal.ctx as Application)
            Logger.internal().d(ActivityLifecycle.TAG, "unregister")
            if (activityLifecycle.application != null && activityLifecycle.isRegistered) {
                activityLifecycle.application.unregisterActivityLifecycleCallbacks(activityLifecycle)
                activityLifecycle.isRegistered = false
            }
            // The kit is unregistered even when the callbacks were not registered.
            unregisterKit()
        }
    }

    override fun performMaintenance() {
    }

    override val name: String get() {
        return "OPAL_ANALYTICS"
    }

    override val version: String get() {
        return "3.2.4-beta05"
    }

    override val feature: Int get() {
        return ConfigurationManager.FEATURE_REPORT_USAGE
    }

    override fun scheduleJobs() {
        Logger.internal().d(TAG, "scheduleJobs")
    }

    override fun clearOldJobs() {
    }

    override val init: AtomicBoolean get() {
        return super.init
    }

    fun setInit(value: AtomicBoolean) {
    }

    override val sessionID: String? get() {
        return Session.sessionId
    }

    /**
     * Does nothing while a session exists, so repeated calls keep the same id, sequence and
     * campaign ids.
     */
    override fun generateSession() {
        if (Session.sessionId == null) {
            Session.sessionId = UUID.randomUUID().toString()
            Session.sequence = 1
            Session.campaignIds = HashSet()
        }
    }

    /**
     * Returns 0 without a session; otherwise it returns the current number and then increments it,
     * so successive reads after generateSession yield 1, 2, 3 and every read uses up a number.
     */
    override val sequence: Int get() {
        return if (Session.sessionId == null) {
            0
        } else {
            Session.sequence++
        }

    }

    override fun addCampaignId(campaignId: String?) {
        // Null ids are skipped, and the set keeps each id once.
        campaignId?.let { Session.campaignIds.add(it) }
    }

    /**
     * Returns the set held by Session itself, so changes made through it affect the session.
     */
    override val campaignIds: HashSet<String> get() {
        return Session.campaignIds
    }

    /**
     * A new set replaces the old one, so a set obtained earlier from campaignIds keeps its old
     * contents.
     */
    override fun invalidateSession() {
        Session.sessionId = null
        Session.sequence = 0
        Session.campaignIds = HashSet()
    }

    /**
     * Clears stored events on the executor; errors from submitting are only printed.
     */
    override fun emptyTables() {
        try {
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "emptyTables") {
                Event.emptyTable()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
