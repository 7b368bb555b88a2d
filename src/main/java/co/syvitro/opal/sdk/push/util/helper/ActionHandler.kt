/*
 * Turns a tapped push campaign into an action on the device: it may mark an inbox item read, log
 * campaign analytics and start the app, the rich message activity or a scheme-specific intent. A
 * handler is built either from an Intent, whose extras fill the mutable fields, or directly with a
 * url and no action type. performAction is the entry point: it picks a path by actionType and
 * hands uri actions to handleUri. handleUri parses the string with DeepLinkParser and dispatches
 * on its scheme. buildRichIntent and launchIntent prepare and start activities through Opal.ctx,
 * and `source` decides whether an app launch intent can be used at all.
 */
package co.syvitro.opal.sdk.push.util.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.database.InboxItem
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.push.analytics.PushAnalyticsManager
import co.syvitro.opal.sdk.push.inbox.OpalInbox
import co.syvitro.opal.sdk.push.io.PushRequestManager
import co.syvitro.opal.sdk.push.rich.OpalRichPushMessageActivity
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import org.json.JSONException
import org.json.JSONObject
import app.push.AnalyticsEvent
import app.push.CampaignSource
import app.push.DeepLinkParser
import app.push.PushCampaignAnalyticsAction

/**
 * With the primary constructor, intent stays null and actionType stays 0, which sends
 * performAction down its direct-url path; context may be null and is only used by openDeepLink and
 * the rich-activity check in handleUri.
 */
class ActionHandler(var context: Context?, var url: String?, var notificationId: String?, val source: CampaignSource) {
    var intent: Intent? = null
    /**
     * From an Intent without an "Id" extra this is -1, not null, so the inbox lookup in
     * performAction still runs, with -1.
     */
    var id: Long? = null
    /**
     * 0 is not in allowedActionTypes, so an Intent-built handler with no "op_action_type" extra
     * opens `url` in the rich message activity.
     */
    var actionType: Int = 0
    var action: String? = null
    var user: String? = null
    var extras: String? = null
    /**
     * Drives the read-marking in performAction, and when false launchIntent adds SINGLE_TOP and
     * EXCLUDE_FROM_RECENTS.
     */
    var inbox: Boolean = false
    /**
     * When true, getLaunchIntent skips logging the open event.
     */
    var opRead: Boolean = false

    @Keep
    companion object {
        /**
         * Filled with 1 to 4 by init; any other actionType takes the fallback branch of
         * performAction.
         */
        @Keep
        private val allowedActionTypes = ArrayList<Int>()

        @Keep
        fun getAllowedActionTypes(): java.util.ArrayList<Int> {
            return allowedActionTypes
        }
        /**
         * Filled with 2 to 4 by init; this class never reads it.
         */
        @Keep
        private val actionableTypes = ArrayList<Int>()
        @Keep
        fun getActionableTypes(): java.util.ArrayList<Int> {
            return actionableTypes
        }
        val TAG = ActionHandler::class.java.simpleName

        init {
            allowedActionTypes.add(1)
            allowedActionTypes.add(2)
            allowedActionTypes.add(3)
            allowedActionTypes.add(4)
            actionableTypes.add(2)
            actionableTypes.add(3)
            actionableTypes.add(4)
        }
    }

    /**
     * Requires an "opal_source" serializable extra: if it is missing, the null value fails the
     * cast to the non-null CampaignSource and the constructor throws.
     */
    constructor(context: Context, intent: Intent) : this(
        context,
        intent.getStringExtra("url"),
        intent.getStringExtra("notification_id"),
        intent.getSerializableExtra("opal_source") as CampaignSource) {

        this.intent = intent
        this.id = intent.getLongExtra("Id", -1)
        this.actionType = intent.getIntExtra("op_action_type", 0)
        this.action = intent.getStringExtra("op_action")
        this.user = intent.getStringExtra("user")
        this.extras = intent.getStringExtra("extras")
        this.inbox = intent.getBooleanExtra("inbox", false)
        this.opRead = intent.getBooleanExtra("op_read", false)
    }

    /**
     * Returns the DeepLinkParser only when a uri path handled the action (the direct-url path, or
     * type 4 with isParsed true). In every other case it starts the chosen activity itself and
     * returns null.
     */
    fun performAction(): DeepLinkParser? {

        // The campaign id is attached to the analytics kit only when that kit is registered and
        // available.
        val opalAnalyticsKit = TBOpalKit.getKitByName("OPAL_ANALYTICS") as AnalyticsInterface?

        if(opalAnalyticsKit != null && opalAnalyticsKit.isAvailable) {
            opalAnalyticsKit.addCampaignId(notificationId)
        }

        // Blank intent that buildRichIntent fills in place with the target class and extras.
        val richIntent = Intent()

        // Direct-url shortcut, e.g. a handler built with url "tel:123" and no intent. It skips the
        // inbox update, and no open event is logged on this path because handleUri never calls
        // trackOpenCampaign.
        if(intent == null && actionType == 0 && UtilitiesHelper.isNotEmpty(url)) {
            return handleUri(richIntent, url)
        }

        var launchIntent: Intent?
        // update InAppInbox status
        if(inbox && id != null) {
            val inboxItem = InboxItem.getInboxItem(id!!)
            if(inboxItem != null) {
                if(inboxItem.serverStatus?.isFalse == true || inboxItem.readAt == 0L) {
                    // mark the item as read and report it to the server
                    val readItem = InboxItem.getInboxItem(id!!)
                    if(readItem != null) {
                        readItem.readAt = UtilitiesHelper.currentTimeSeconds()
                        readItem.save()
                        val readItems = ArrayList<InboxItem>()
                        readItems.add(readItem)
                        PushRequestManager.getInstance().readInboxItems(readItems)
                        OpalInbox.getInstance()?.updateMessages()
                    }
                }
            }
        }

        // Types 2 and 3 behave the same: log the open, then show `action` as a url in the rich
        // activity. With an empty action, buildRichIntent falls back to the app launch intent for
        // NOTIFICATION sources, or to null, in which case nothing is started.
        if (allowedActionTypes.contains(actionType)) {
            when (actionType) {
                1 -> launchIntent = getLaunchIntent()
                2 -> {
                    trackOpenCampaign()
                    launchIntent = buildRichIntent(richIntent, action)
                }
                3 -> {
                    trackOpenCampaign()
                    launchIntent = buildRichIntent(richIntent, action)
                }
                4-> {
                    // the action is handled as a uri
                    val dpl = handleUri(richIntent, action)
                    if(dpl != null && dpl.isParsed) {
                        trackOpenCampaign()
                        return dpl
                    } else {
                        launchIntent = getLaunchIntent()
                    }
                }
                else -> launchIntent = getLaunchIntent()
            }
        } else {
            // Covers action types outside 1 to 4, including the default 0.
            trackOpenCampaign()
            launchIntent = buildRichIntent(richIntent, url)
        }

        // Null when the source is not NOTIFICATION and there was no url to show, so the tap starts
        // nothing.
        if (launchIntent != null) {
            launchIntent(launchIntent)
        }

        return null
    }

    /**
     * Logs the open unless opRead is set. Returns the app's launch intent only for NOTIFICATION
     * sources, and null for any other source.
     */
    fun getLaunchIntent(): Intent? {
        var launchIntent: Intent? = null

        if(!opRead) {
            trackOpenCampaign()
        }

        if(source == CampaignSource.NOTIFICATION) {
            launchIntent = Opal.ctx.packageManager.getLaunchIntentForPackage(Opal.ctx.packageName)
        }

        return launchIntent
    }

    /**
     * Logs an open event for this source and notificationId on every call; callers decide when to
     * invoke it.
     */
    fun trackOpenCampaign() {
        PushAnalyticsManager.instance.logSystemPushCampaignEvent(AnalyticsEvent.ANALYTICS_PUSH_CAMPAIGN_OPEN, source, notificationId)
    }

    /**
     * Fallback when a target activity is missing. It relaunches the app's launcher activity with a
     * restart-task intent, which resets the task to its root.
     */
    fun restartApp() {
        val launchIntent = Opal.ctx.packageManager.getLaunchIntentForPackage(Opal.ctx.packageName)

        val restartIntent = Intent.makeRestartActivityTask(launchIntent!!.component)

        Opal.ctx.startActivity(restartIntent)
    }

    /**
     * Returns null for a null string. Otherwise it parses the string, logs a custom event when the
     * uri carries an action, dispatches on the scheme and records in isParsed whether the uri was
     * handled, which performAction checks for type 4.
     */
    fun handleUri(intent: Intent, urlParam: String?): DeepLinkParser? {
        val dpl: DeepLinkParser?
        var launchIntent: Intent?

        if(urlParam != null) {
            dpl = DeepLinkParser(urlParam)
        } else {
            return null
        }

        val value = dpl.value
        val act = dpl.action
        val scheme = dpl.scheme

        Logger.internal().d(TAG, "Uri scheme: $scheme")
        Logger.internal().d(TAG, "Uri value: $value")
        Logger.internal().d(TAG, "Uri action: $act")

        // log a custom campaign event when the uri carries an action
        if(!UtilitiesHelper.isEmpty(act)) {
            val event = JSONObject()
            try {
                event.put("opal_scheme", scheme)
                event.put("opal_value", value)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val pushAnalyticsManager = PushAnalyticsManager.instance
            val campaignId = notificationId
            try {
                TBOpalExecutor.submit(TBOpalRunnable(PushAnalyticsManager.TAG, "logCustomPushCampaignEvent", PushCampaignAnalyticsAction(pushAnalyticsManager, act!!, event, campaignId)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        when {
            // Only tel, url and sms are matched ignoring case. The later schemes must match
            // exactly, so "Map" misses the map branch and is opened as a deep link.
            scheme == null -> // handle unknown uri action type
                dpl.isParsed = false
            scheme.equals("tel", ignoreCase = true) -> {
                Logger.internal().d(TAG, "actionTelephone: $value")
                try {
                    launchIntent = Intent(Intent.ACTION_DIAL)
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The scheme is kept as written: scheme "tel" with value "123" gives
                    // "tel:123".
                    launchIntent.data = Uri.parse("$scheme:$value")
                    Opal.ctx.startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                    restartApp()
                }
                dpl.isParsed = true
            }
            scheme.equals("url", ignoreCase = true) -> {
                // Inside the rich message activity a url is not reopened. isParsed false lets a
                // type 4 action fall back to the app launch intent.
                if (context is OpalRichPushMessageActivity) {
                    dpl.isParsed = false
                } else {
                    buildRichIntent(intent, value)?.let { launchIntent(it) }

                    dpl.isParsed = true
                }
            }
            scheme.equals("sms", ignoreCase = true) -> {
                Logger.internal().d(TAG, "actionSMS: $value")
                try {
                    launchIntent = Intent(Intent.ACTION_VIEW)
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    launchIntent.data = Uri.parse("$scheme:$value")
                    Opal.ctx.startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                    restartApp()
                }

                dpl.isParsed = true
            }
            // Opens the market details page for value as the package id.
            scheme == "google_play" -> {
                openGooglePlay(value)

                dpl.isParsed = true
            }
            scheme == "appstore" -> {
                Logger.internal().d(TAG, "actionAppStore: $value")
                try {
                    // value becomes the id in a fixed web store url. Because that string is never
                    // empty, buildRichIntent returns the filled intent and the `!!` holds.
                    launchIntent = buildRichIntent(intent, "https://itunes.apple.com/app/$value?mt=8")
                    launchIntent(launchIntent!!)
                } catch (e: ActivityNotFoundException) {
                    restartApp()
                }

                dpl.isParsed = true
            }
            scheme == "map" -> {
                Logger.internal().d(TAG, "actionMaps: $value")
                try {
                    launchIntent = Intent(Intent.ACTION_VIEW)
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // value is passed as the destination address parameter.
                    launchIntent.data = Uri.parse("http://maps.google.com/maps?daddr=$value")
                    Opal.ctx.startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                    restartApp()
                }

                dpl.isParsed = true
            }
            scheme == "spotify" -> {
                Logger.internal().d(TAG, "actionSpotify: $value")
                try {
                    launchIntent = Intent(Intent.ACTION_VIEW)
                    // value must be a full uri. If no app handles it, the store page of a fixed
                    // package id opens instead of restarting the app.
                    launchIntent.data = Uri.parse(value)
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    Opal.ctx.startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                    openGooglePlay("com.spotify.mobile.android.ui")
                }

                dpl.isParsed = true
            }
            scheme == "youtube" -> {
                Logger.internal().d(TAG, "actionYouTube: $value")
                try {
                    launchIntent = Intent(Intent.ACTION_VIEW)
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // value is used as the video id query parameter.
                    launchIntent.data = Uri.parse("http://www.youtube.com/watch?v=$value")
                    Opal.ctx.startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                    restartApp()
                }

                dpl.isParsed = true
            }
            scheme == "imdb" -> {
                Logger.internal().d(TAG, "actionIMDB: $value")
                try {
                    launchIntent = Intent(Intent.ACTION_VIEW)
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    launchIntent.data = Uri.parse(value)
                    Opal.ctx.startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                    openGooglePlay("com.imdb.mobile")
                }

                dpl.isParsed = true
            }
            scheme == "anchor" -> {
                Logger.internal().d(TAG, "actionAnchor: $value")
                // handle anchor uri action type
                dpl.isParsed = false
            }
            // The app's own scheme is "OP" plus the application key, e.g. key "abc" gives scheme
            // "OPabc".
            scheme == ("OP" + TBOpalManager.getInstance().currentApplication.applicationKey) -> {
                openDeepLink(scheme, value)
                dpl.isParsed = true
            }
            else -> // any other scheme is opened as a deep link
                try {
                    openDeepLink(scheme, value)

                    dpl.isParsed = true
                } catch (e: Exception) {
                    dpl.isParsed = false
                }
        }

        return dpl
    }

    /**
     * NEW_TASK is always added because the activity is started from Opal.ctx. The action is set to
     * the current time in milliseconds, so each launched intent carries a distinct action. "user"
     * is put even when null; "extras" only when non-empty.
     */
    fun launchIntent(launchIntent: Intent) {
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if(!inbox) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }

        launchIntent.action = System.currentTimeMillis().toString()

        launchIntent.putExtra("notification_id", notificationId)
        launchIntent.putExtra("user", user)
        if(!UtilitiesHelper.isEmpty(extras)) {
            launchIntent.putExtra("extras", extras)
        }

        Opal.ctx.startActivity(launchIntent)
    }

    /**
     * Modifies mIntent in place when url is non-empty and targets the rich message activity with
     * "url" and "origin" extras. With an empty url, NOTIFICATION sources get the app launch
     * intent, which may be null, and other sources get null.
     */
    fun buildRichIntent(mIntent: Intent, url: String?): Intent? {
        var launchIntent: Intent? = mIntent

        if (!UtilitiesHelper.isEmpty(url)) {
            mIntent.setClass(Opal.ctx, OpalRichPushMessageActivity::class.java)
            mIntent.putExtra("url", url)
            mIntent.putExtra("origin", source)

            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else if(source == CampaignSource.NOTIFICATION) {
            launchIntent = Opal.ctx.packageManager.getLaunchIntentForPackage(Opal.ctx.packageName)
        } else {
            return null
        }

        return launchIntent
    }

    fun openDeepLink(scheme: String?, value: String?): Boolean {
        Logger.internal().d(TAG, "actionDeepLink: $value")
        try {
            val myIntent = Intent(Intent.ACTION_VIEW)
            myIntent.data = Uri.parse("$scheme://deeplink/$value")
            if(context != null && context !is Activity) {
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(myIntent)
        } catch (e: Exception) {
            restartApp()
        }

        return true
    }

    /**
     * Returns true in every case; a missing store app leads to restartApp.
     */
    fun openGooglePlay(id: String?): Boolean {
        Logger.internal().d(TAG, "actionGooglePlay: $id")
        try {
            val launchIntent = Intent(Intent.ACTION_VIEW)
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            launchIntent.data = Uri.parse("market://details?id=$id")
            Opal.ctx.startActivity(launchIntent)
        } catch (e: ActivityNotFoundException) {
            restartApp()
        }

        return true
    }
}
