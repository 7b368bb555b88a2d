/*
 * Holds the speed tests, the basket and closest expiration info, and turns the basket into display
 * text: basketBalance formats its value with grouping and two decimals and appends a euro sign,
 * and getBasketExpiryDate turns the expiry timestamp into day/month/year.
 */
package gr.selmetix.common.model

import android.text.SpannableString
import android.text.style.RelativeSizeSpan

import android.text.TextUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class Status : WModel() {
    var speedTests: ArrayList<SpeedTest>? = null
    val basket: Basket? = null
    val closestExpirationInfo: Basket? = null

    val basketBalance: String
        get() {
            // With no basket the amount is 0.0; in a locale with comma grouping, 1234.5 becomes
            // 1,234.50.
            val `val` = String.format("%,.2f", if (basket != null) basket.value else 0.0)
            var result: CharSequence = `val`
            if (!TextUtils.isEmpty("\u20ac")) {
                val full = result.toString() + "\u20ac"
                val spannable = SpannableString(full)
                // Keep the amount at full size and shrink the euro sign
                spannable.setSpan(RelativeSizeSpan(1f), 0, `val`.length, 0)
                if ("\u20ac" != "'") spannable.setSpan(RelativeSizeSpan(0.6f), `val`.length, full.length, 0)
                result = spannable
            }
            // toString drops the spans, so callers get plain text such as 1,234.50€.
            return SpannableString(result).toString()
        }

    fun getBasketExpiryDate(): String? {
        var string: String? = null
        var date: Date? = null
        if (basket != null) string = basket.expiryDate
        try {
            // If the text is null or does not match the pattern, parse throws, the exception is
            // swallowed and date stays null.
            date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(string)
        } catch (e: Exception) {
            //ignored
        }

        try {
            // Formatting a null date throws as well, so on a parse failure the raw expiry text (or
            // null) is returned unchanged.
            string = SimpleDateFormat("dd/MM/yyyy").format(date)
        } catch (e: Exception) {
            //ignored
        }

        return string
    }
}
