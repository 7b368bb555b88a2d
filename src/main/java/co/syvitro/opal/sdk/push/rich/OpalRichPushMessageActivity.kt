/*
 * Reads the url, notification_id and origin extras, loads the url in a full-screen WebView and
 * routes each link through ActionHandler.handleUri. The static openApp flag, shared by every
 * instance, decides whether closing the activity starts the app.
 */
package co.syvitro.opal.sdk.push.rich

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.push.CampaignSource
import co.syvitro.opal.sdk.push.util.helper.ActionHandler

/**
 * Shows a rich push message's page. A link with the SDK's deep-link query runs as an action;
 * leaving the page opens the app when [openApp] is set.
 */
class OpalRichPushMessageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed origin extra falls back to NOTIFICATION.
        val source = intent.getSerializableExtra("origin") as? CampaignSource ?: CampaignSource.NOTIFICATION
        val webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val handler = ActionHandler(this@OpalRichPushMessageActivity, null, intent.getStringExtra("notification_id"), source)
                // Returning true stops the WebView from loading the link. A null result, or one
                // that is not parsed, lets the page load it normally.
                return handler.handleUri(Intent(), request.url.toString())?.isParsed == true
            }
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "about:blank")
    }

    override fun finish() {
        super.finish()
        if (openApp) {
            // Runs after super.finish. A null launch intent starts nothing.
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }

    companion object {
        @JvmStatic
        var openApp: Boolean = false
    }
}
