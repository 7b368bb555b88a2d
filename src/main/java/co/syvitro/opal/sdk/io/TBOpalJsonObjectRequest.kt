/*
 * Extends Volley's JSON object request: it adds a JSON content type, signs each request with
 * HMAC-SHA256 in an Authorization header, and turns any response body, including an empty one,
 * into a JSONObject. Both constructors keep the URL and the serialized body and capture the
 * current application. getHeaders later signs these using that application's secret and key.
 * parseNetworkResponse decodes the body with the charset named in the response headers.
 */
package co.syvitro.opal.sdk.io

import android.util.Base64
import androidx.annotation.Keep
import co.syvitro.opal.sdk.database.Application
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * @exclude
 */
class TBOpalJsonObjectRequest : JsonObjectRequest {
    /**
     * Captured at construction, so the request is signed for the application that was current when
     * it was built.
     */
    private var application: Application? = null
    private lateinit var url: String
    /**
     * Kept as the exact string that is sent, so the signature covers the same bytes the server
     * receives.
     */
    private var body: String? = null

    constructor(url: String, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : super(url, jsonRequest, listener, errorListener) {
        this.url = url
        this.body = jsonRequest?.toString()

        if (this.application == null)
            this.application = TBOpalManager.getInstance().currentApplication
    }

    @Keep
    constructor(method: Int, url: String, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : super(method, url, jsonRequest, listener, errorListener) {
        this.url = url
        this.body = jsonRequest?.toString()

        if (this.application == null)
            this.application = TBOpalManager.getInstance().currentApplication
    }

    /**
     * The message is path followed by body; a null body adds the text "null". The HMAC is
     * Base64-encoded without line breaks, and null is returned if any step throws.
     */
    fun createSignature(path: String, body: String?, apiSecret: String): String? {
        try {
            val sha256Hmac = Mac.getInstance("HmacSHA256")
            val secretKey = SecretKeySpec(apiSecret.toByteArray(), "HmacSHA256")
            sha256Hmac.init(secretKey)

            val message = path + body

            val signature = Base64.encodeToString(sha256Hmac.doFinal(message.toByteArray()), Base64.NO_WRAP)
            return signature

        } catch (e: NoSuchAlgorithmException) {
            Logger.internal().e(Statics.OPAL_TAG, e.message + "", e)
        } catch (e: InvalidKeyException) {
            Logger.internal().e(Statics.OPAL_TAG, e.message + "", e)
        } catch (e: Exception) {
            Logger.internal().e(Statics.OPAL_TAG, e.message + "", e)
        }
        return null
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        var superHeaders: MutableMap<String, String>? = super.getHeaders()
        // A null or empty map from the superclass is replaced with a new HashMap so headers can be
        // added to it.
        if (superHeaders == null || superHeaders == emptyMap<String, String>()) {
            superHeaders = HashMap()
        }

        superHeaders["Content-Type"] = "application/json;charset=UTF-8"

        if (application != null) {
            // Create signature using Opal API secret
            var url: URL? = null
            try {
                url = URL(this.url)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            val port = if (url!!.port != -1) ":" + url.port else ""
            val path = url.host + port + url.path
            // A null application secret is passed as an empty string.
            val signature = createSignature(path, body, application!!.applicationSecret.orEmpty())

            // The header value has the form "<applicationKey>=<signature>".
            superHeaders["Authorization"] = application!!.applicationKey + "=" + signature // Add signature to headers

        }

        return superHeaders
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        try {
            // Decoded with the charset from the Content-Type header; Volley's parser falls back to
            // ISO-8859-1 when none is given.
            val jsonString = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            if (!UtilitiesHelper.isEmpty(jsonString)) {
                return Response.success(JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response))
            } else {
                // An empty body still yields success with an empty JSONObject, so success
                // listeners never receive null.
                return Response.success(JSONObject(), HttpHeaderParser.parseCacheHeaders(response))
            }
        } catch (e: UnsupportedEncodingException) {
            // Decoding or JSON parse failures become a ParseError and go to the error listener.
            return Response.error(ParseError(e))
        } catch (je: JSONException) {
            return Response.error(ParseError(je))
        }

    }
}
