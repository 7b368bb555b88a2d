/*
 * Parses a link's query string in the constructor and keeps three recognised parameters in public
 * fields. A field stays null when its key is absent, its value is empty or parsing throws. Keys
 * match case-insensitively, and the opal_value parameter is stored after URL-safe Base64 decoding.
 */
package app.push

import android.net.Uri
import android.util.Base64
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import java.util.regex.Pattern

class DeepLinkParser(externalUrlString: String) {
    var action: String? = null
    var isParsed = false
    var scheme: String? = null
    var value: String? = null

    init {
        try {
            val parsedUrl = Uri.parse(externalUrlString)
            if (!UtilitiesHelper.isEmpty(parsedUrl.query)) {
                val query = parsedUrl.query
                val pairs: Array<String> = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Group 1 takes everything before the first '=' and group 2 all the rest, so
                // "opal_action=a=b" sets action to "a=b"; a pair such as "opal_scheme=" has no
                // value and is skipped.
                val pairPattern = Pattern.compile("([^=]+)=(.+)")
                for (pair in pairs) {
                    val matcher = pairPattern.matcher(pair)
                    if (matcher.find() && matcher.groupCount() == 2) {
                        val key = matcher.group(1)
                        val pairValue = matcher.group(2)
                        when {
                            key.equals("opal_scheme", ignoreCase = true) -> scheme = pairValue
                            key.equals("opal_value", ignoreCase = true) -> try {
                                // A value that fails to decode is logged and leaves value as it
                                // was, and the remaining pairs are still read.
                                value = String(Base64.decode(pairValue?.toByteArray(), Base64.URL_SAFE))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            key.equals("opal_action", ignoreCase = true) -> action = pairValue
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
