/*
 * Plugs push messaging into the SDK. It registers the device with a push gateway, turns incoming
 * push data maps into system notifications and optional inbox rows, and cancels those
 * notifications per user. `showNotification` runs a chain of checks (valid, eligible, not seen
 * before), logs receipt, can save an inbox item, and then posts a notification. Tapping it sends
 * an explicit broadcast to `TBOpalBroadcastReceiver` carrying the campaign id and inbox row id.
 * Each posted tag is stored per user in `ShownNotifications.notificationTags`, which
 * `dismissNotificationsForUser` later reads. Database work is submitted to `TBOpalExecutor` and
 * calls `SdkStateChecker.ensureInitialized` inside the runnable, so the check happens when the
 * task runs.
 */
package co.syvitro.opal.sdk.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import app.push.AnalyticsEvent
import app.push.CampaignSource
import app.push.ShownNotifications
import app.push.SdkStateChecker
import app.push.UpdateInboxAction
import co.syvitro.opal.sdk.InitializationMode
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.configuration.ConfigurationManager
import co.syvitro.opal.sdk.database.InboxItem
import co.syvitro.opal.sdk.database.PushCampaign
import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.database.User
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.job.TBOpalFCMRegistrationJob
import co.syvitro.opal.sdk.job.TBOpalJob
import co.syvitro.opal.sdk.job.TBRegisterForPushInOpalJob
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.PushInterface
import co.syvitro.opal.sdk.push.analytics.PushAnalyticsManager
import co.syvitro.opal.sdk.push.inbox.InboxManager
import co.syvitro.opal.sdk.push.model.Owner
import co.syvitro.opal.sdk.push.model.TBOpalNotification
import co.syvitro.opal.sdk.push.receiver.TBOpalBroadcastReceiver
import co.syvitro.opal.sdk.push.util.helper.FcmPushHelper
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.DeviceHelper
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UiHelper
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import java.beans.PropertyChangeEvent
import java.util.LinkedList
import java.util.Random

/**
 * One shared object is reached through `instance`, and the `init` property listener is attached on
 * its first creation.
 */
class PushKit : TBOpalKit(), PushInterface {

    /**
     * Must be non-blank before `registerForPushMessaging` does anything; inside the queued task it
     * is force-unwrapped when the active gateway is looked up.
     */
    internal var senderId: String? = null
    /**
     * When null, gateway lookup uses `InitializationMode.ON`.
     */
    internal var initializationMode: InitializationMode? = null

    /**
     * The two push jobs are registered under their own tags before the base class adds its jobs.
     */
    override fun addJobs() {
        addKitJob(TBRegisterForPushInOpalJob.TAG, TBRegisterForPushInOpalJob::class.java)
        addKitJob(TBOpalFCMRegistrationJob.TAG, TBOpalFCMRegistrationJob::class.java)
        super.addJobs()
    }

    /**
     * Cancels queued work under four tag strings: each of the two names is combined with both
     * `OLD_PREFIX` and `PREFIX`.
     */
    override fun clearOldJobs() {
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.OLD_PREFIX + "GCM_registration_job")
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.OLD_PREFIX + "register_for_push_job")
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.PREFIX + "GCM_registration_job")
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.PREFIX + "register_for_push_job")
    }

    /**
     * Only the inbox table is emptied, on the executor; an exception raised while submitting the
     * task is printed instead of thrown.
     */
    override fun emptyTables() {
        try {
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "emptyTables"
                ) { SdkStateChecker.ensureInitialized()
                    InboxItem.emptyTable() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun fetchInboxInternal() {
        InboxManager.fetchInboxInternal()
    }

    override fun getSenderId(): String? = senderId

    /**
     * Submission errors are swallowed, so callers never see an exception from this method.
     */
    override fun notifyUnreadCount() {
        try {
            TBOpalExecutor.submit(TBOpalRunnable(InboxManager.TAG, "updateInboxMessages", UpdateInboxAction))
        } catch (e: Exception) {
        }
    }

    /**
     * Order: compact the inbox, drop items expired as of now in epoch seconds, sync read status
     * with the server, purge uncategorised rows, then handle any pending gateway. An exception in
     * any of the first steps skips all later steps and is only logged.
     */
    override fun performMaintenance() {
        try {
            SdkStateChecker.ensureInitialized()
            InboxItem.cleanInboxTable()
            InboxManager.instance.deleteExpiredItems(UtilitiesHelper.currentTimeSeconds())
            InboxManager.instance.syncServerStatus()
            // Inbox items without a valid category are removed
            TBOpalBaseDatabaseObject.deleteFromTable("Inbox", "category is NULL OR category = ?", arrayOf("-1"))
            // The gateway step has its own try, so a failure there is printed and does not reach
            // the outer log.
            try{
                val pushGateway: PushGateway? = PushGateway.getPending()
                if (pushGateway != null) {
                    Logger.internal()
                        .d("logPendingPushGatewayActions", "pushGateway != null")
                    FcmPushHelper.enablePushMessaging(pushGateway, false)
                }
            }catch (e : Exception){
                e.printStackTrace();
            }
        } catch (e: Exception) {
            Logger.internal().e("${e.message}")
        }
    }

    /**
     * Only the `init` property matters; its new value is read as a Boolean, and `true` starts an
     * inbox fetch.
     */
    override fun propertyChange(propertyChangeEvent: PropertyChangeEvent) {
        if (propertyChangeEvent.propertyName == "init") {
            val init: Any? = propertyChangeEvent.newValue
            if (init as Boolean) {
                InboxManager.fetchInboxInternal()
            }
        }
    }

    /**
     * Returns after logging when `senderId` is blank, and does nothing when the kit is
     * unavailable. Otherwise a queued task looks up the active gateway and asks it whether push
     * should be received. If not, push is disabled; if so, push is enabled with `enabled` passed
     * through. So `enabled` never chooses between the two branches.
     */
    override fun registerForPushMessaging(enabled: Boolean) {
        Logger.external().d("Registering for Push Messaging with:")
        if (UtilitiesHelper.isEmpty(senderId)) {
            Logger.external().e("OPAL", "FCMSenderID is invalid")
        } else {
            if (isAvailable) {
                try {
                    TBOpalExecutor.submit(TBOpalRunnable(TAG, "registerForPushMessaging") {
                            try {
                                SdkStateChecker.ensureInitialized()
                                val pushGateway: PushGateway = TBOpalManager.getInstance()
                                    .getActivePushGateway(senderId!!, initializationMode ?: InitializationMode.ON)
                                if (!pushGateway.shouldReceivePushMessages()) {
                                    FcmPushHelper.disablePushMessaging(pushGateway)
                                    Logger.external().d("Successfully unregistered from Push Messaging")
                                } else {
                                    FcmPushHelper.enablePushMessaging(pushGateway, enabled)
                                    Logger.external().d("Successfully registered for Push Messaging")
                                }
                            } catch (e: TBOpalException) {
                                Logger.external().e("OPAL", "${e.message}")
                            }
                        })
                } catch (e: Exception) {
                    Logger.external().e("Registering for Push Messaging"
                        , "OPAL is not initialized. Please check the OPAL SDK Documentation")
                }
            }
        }
    }

    /**
     * Schedules only the push-registration job; the FCM registration job is added in `addJobs` but
     * not scheduled here.
     */
    override fun scheduleJobs() {
        Logger.internal().d(TAG, "scheduleJobs")
        TBRegisterForPushInOpalJob.scheduleJob()
    }

    /**
     * Each gate returns silently or with a log line: kit unavailable or null data, not an SDK
     * payload, bad flags, not eligible for the device or user, id already shown in memory,
     * campaign already stored. Only data passing every gate is logged as received and displayed.
     */
    override fun showNotification(data: Map<String, String>?) {
        Logger.internal().v("NotificationHelper", "showNotification")
        if (!(instance.isAvailable && data != null)) {
            return
        }
        if (!TBOpalNotification.isOpalNotification(data)) {
            Logger.internal().e("OPAL", "Not valid OPAL Notification")
            return
        }
        if (!TBOpalNotification.validateFlags(data)) {
            Logger.internal().e("OPAL", "Invalid OPAL Notification flags")
            return
        }
        val notification = TBOpalNotification(data)
        val emptySummary = ""
        Logger.internal().e("OPAL", "$data")
        if (!(notification.isEligible() && notification.isEligibleForUser(notification.user))) {
            Logger.internal().e("OPAL", "Not Eligible")
            return
        }
        // The id is recorded in memory before the stored-campaign check, so a repeat of an id
        // rejected by that check stops at the first check next time.
        val shownIds = ShownNotifications.shownNotificationIds
        if (notification.id in shownIds) {
            Logger.internal().e("OPAL", "Notification Id already exists")
            return
        }
        shownIds.add(notification.id)
        if (PushCampaign.campaignExists(notification.id)) {
            Logger.internal().e("OPAL", "Notification Id already exists")
            return
        }
        PushAnalyticsManager.instance
            .logSystemPushCampaignEvent(AnalyticsEvent.ANALYTICS_PUSH_CAMPAIGN_RECEIVED, null, notification.id)

        // The notification tag falls back to the current time when none is given
        val timestamp = System.currentTimeMillis().toString()
        val notificationTag = notification.tag
        // A tag of `promo` is used as is; a null or blank tag such as `"  "` becomes the current
        // millisecond count as a string. The tag is the only key for the posted notification,
        // because its numeric id is always 0, so a repeated tag replaces the earlier notification.
        val tag = if (notificationTag != null && !notificationTag.isBlank()) notificationTag else timestamp

        // `-1` means no inbox row was saved; it is sent to the receiver as `Id`.
        var inboxId: Long
        try {
            if (notification.inbox) {
                val inboxItem = InboxItem.getOrCreateInboxItem(notification.id)
                val extras = notification.extras
                if (extras != null) {
                    inboxItem.contentValues.put("extra", extras.toString())
                }
                // With a user in the payload, the item is owned by that user's row (created if
                // absent); otherwise it is owned by the current device id.
                val owner = Owner()
                val notificationUser = notification.user
                if (notificationUser != null) {
                    owner.ownerType = Owner.OWNER_TYPE_USER
                    val user: TBOpalBaseDatabaseObject = User.getOrCreateUser(notificationUser, false)
                    inboxItem.contentValues.put("user", user.id)
                } else {
                    owner.ownerType = Owner.OWNER_TYPE_DEVICE
                    inboxItem.setDevice(TBOpalManager.getInstance().currentApplication.deviceId)
                }
                inboxItem.owner = owner
                // The message is the default text; a `text` field in the payload overrides it
                // below.
                inboxItem.setText(notification.message)
                inboxItem.contentValues.put("url", notification.url)
                inboxItem.contentValues.put("tag", tag)
                inboxItem.contentValues.put("action", notification.action)
                inboxItem.contentValues.put("actionType", notification.actionType)
                // Each payload field has its own try, so a missing or mistyped key skips only that
                // field and the item is still saved.
                try {
                    inboxItem.setText(notification.payload.getString("text"))
                } catch (e: Exception) {
                }
                try {
                    inboxItem.contentValues.put("createdAt", notification.payload.getLong("createdAt"))
                } catch (e: Exception) {
                }
                try {
                    inboxItem.setExpiresAt(notification.payload.getLong("expiresAt"))
                } catch (e: Exception) {
                }
                // A non-empty image URL is stored unless it is the literal string `"null"`.
                try {
                    if (!UtilitiesHelper.isEmpty(notification.payload.getString("image_url"))
                        && notification.payload.getString("image_url") != "null") {
                        inboxItem.contentValues.put("image", notification.payload.getString("image_url"))
                    }
                } catch (e: Exception) {
                }
                try {
                    inboxItem.contentValues.put("title", notification.payload.getString("title"))
                } catch (e: Exception) {
                }
                try {
                    inboxItem.category = notification.payload.getInt("category")
                } catch (e: Exception) {
                    // This fallback value is what `performMaintenance` later deletes.
                    inboxItem.category = -1
                }
                // A null result from `save` is treated as no row (`-1`).
                inboxId = inboxItem.save() ?: -1L
                try {
                    TBOpalExecutor.submit(TBOpalRunnable(InboxManager.TAG, "updateInboxMessages", UpdateInboxAction))
                } catch (e: Exception) {
                }
            } else {
                inboxId = -1L
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            inboxId = -1L
        }

        val applicationName = DeviceHelper.applicationName
        // One channel per app, e.g. package `com.example.app` gives channel
        // `com.example.app.OPAL`.
        val channelId = Opal.ctx.packageName + ".OPAL"
        val builder = NotificationCompat.Builder(Opal.ctx, channelId)
        // Stays 0 if the `ic_opal_statusbar` drawable is missing or the lookup throws, and then
        // the app's launcher icon is used.
        var iconId = 0
        try {
            iconId = UiHelper.getResourceIdentifier(UiHelper.ResourceType.DRAWABLE, "ic_opal_statusbar")
        } catch (e: Exception) {
        }
        builder.setSmallIcon(if (iconId == 0) Opal.ctx.applicationInfo.icon else iconId)
        builder.setContentTitle(applicationName)
        builder.setContentText(notification.message)
        builder.setAutoCancel(notification.autoCancel)
        builder.setWhen(System.currentTimeMillis())
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.priority = NotificationCompat.PRIORITY_MAX
        // Channels exist only from Android O. The channel is created once, named after the app
        // with default importance, and reused after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = Opal.ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(channelId, applicationName, NotificationManager.IMPORTANCE_DEFAULT))
            }
            builder.setChannelId(channelId)
        }
        // Used only for style 1. Empty fields fall back: big text to the message, big title to the
        // app name, summary to an empty string.
        if (UiHelper.API_16 && notification.style == 1) {
            val bigText = if (!UtilitiesHelper.isEmpty(notification.bigText)) notification.bigText else notification.message
            val bigContentTitle = if (!UtilitiesHelper.isEmpty(notification.bigContentTitle)) notification.bigContentTitle else applicationName
            val summaryText = if (!UtilitiesHelper.isEmpty(notification.summaryText)) notification.summaryText else emptySummary
            val style = NotificationCompat.BigTextStyle()
            style.bigText(bigText)
            style.setBigContentTitle(bigContentTitle)
            style.setSummaryText(summaryText)
            builder.setStyle(style)
        }
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // An explicit component, so only the SDK receiver gets the tap, with everything it needs
        // to log the open and route the action.
        val intent = Intent("co.syvitro.opal.sdk.intent.action.CAMPAIGN_OPENED")
        intent.setClass(Opal.ctx, TBOpalBroadcastReceiver::class.java)
        intent.putExtra("opal_source", CampaignSource.NOTIFICATION)
        intent.putExtra("notification_id", notification.id)
        intent.putExtra("Id", inboxId)
        intent.putExtra("url", notification.url)
        intent.putExtra("op_action", notification.action)
        intent.putExtra("op_action_type", notification.actionType)
        intent.putExtra("user", notification.user)
        intent.putExtra("inbox", notification.inbox)
        try {
            val extras = notification.extras
            if (extras != null) {
                intent.putExtra("extras", extras.toString())
            }
        } catch (e: NullPointerException) {
        }
        // A random request code makes each `PendingIntent` distinct. Without it,
        // `FLAG_UPDATE_CURRENT` would overwrite the extras of an earlier notification whose intent
        // matches on action and class.
        builder.setContentIntent(PendingIntent.getBroadcast(Opal.ctx,
            Random().nextInt(Int.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        (Opal.ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(tag, 0, builder.build())

        // Tags are kept per user so that the notifications can be dismissed later
        if (!UtilitiesHelper.isEmpty(notification.user)) {
            Logger.internal().v("OPAL",
                "Add to Notifications List with KEY: " + notification.user + " and TAG: " + tag)
            // The list for a user is created on first use and only grows until
            // `dismissNotificationsForUser` removes it.
            val notificationTags = ShownNotifications.notificationTags
            val user = notification.user
            var tags = notificationTags.values[user]
            if (tags == null) {
                tags = LinkedList()
                notificationTags.values[user] = tags
            }
            tags.add(tag)
        }
    }

    override val version: String get() {
        return "3.2.4-beta05"
    }

    /**
     * Ties this kit to the push feature flag in `ConfigurationManager`.
     */
    override val feature: Int get() {
        return ConfigurationManager.FEATURE_PUSH
    }

    override val name: String get() {
        return "OPAL_PUSH"
    }

    override fun initialize() {}

    /**
     * Cancels each stored tag with id 0, matching how `showNotification` posted it. The user's
     * entry is then removed even when it had no tags. Errors, such as a failing system service,
     * are printed and not thrown.
     */
    override fun dismissNotificationsForUser(user: String?) {
        Logger.internal().v("OPAL", "Dismiss Notifications for user: $user")
        try {
            val manager = Opal.ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val tags = ShownNotifications.notificationTags.values[user]
            if (tags != null && !tags.isEmpty()) {
                Logger.internal().v("OPAL",
                    "Dismiss Notifications, tags: " + tags.toTypedArray().contentToString())
                Logger.internal().v("OPAL", "Dismiss Notifications, Size: " + tags.size)
                for (tag in tags) {
                    Logger.internal().v("OPAL", "Dismiss Notification with TAG: $tag")
                    manager.cancel(tag, 0)
                }
            }
            ShownNotifications.notificationTags.values.remove(user)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Keep
    companion object
    {
        val TAG = PushKit::class.java.simpleName

        private var sharedInstance: PushKit? = null

        // The first read creates the kit and attaches its property listener. A value set through
        // the setter replaces it without attaching a listener.
        var instance: PushKit
            get() {
                if (sharedInstance == null) {
                    sharedInstance = PushKit()
                    sharedInstance!!.addPropertyChangeListener()
                }
                return sharedInstance!!
            }
            set(value) {
                sharedInstance = value
            }
    }
}
