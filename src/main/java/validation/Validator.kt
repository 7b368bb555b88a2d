/*
 * Holds the name patterns that analytics checks match against, and turns an event's extra data
 * into JSON that is rejected when its serialized form is too large. sanitize uses neither pattern;
 * it checks only the size.
 */
package validation

import co.syvitro.opal.sdk.exception.TBOpalValidationException
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Checks of the analytics input: category and action names, dotted screen names, and the extra
 * data of an event.
 */
object Validator {
    /** A name part: letters, digits, '_', '-' and '.', e.g. "SpeedTest.SpeedTest_Terms". */
    val regexKeyPart: Pattern = Pattern.compile("[A-Za-z0-9_.\\-]+")

    /** A screen name of one or more dotted parts, e.g. "shop.cart.checkout". */
    val regexDomain: Pattern = Pattern.compile("[A-Za-z0-9_\\-]+(\\.[A-Za-z0-9_\\-]+)*")

    /** The data as JSON, within the size limit of an event's extra data. */
    @Throws(TBOpalValidationException::class)
    fun sanitize(data: HashMap<String, Any>): JSONObject {
        val json = JSONObject()
        for ((key, value) in data) {
            // Each value goes through JSONObject.wrap first, so maps, collections and arrays
            // become nested JSON rather than their toString form.
            json.put(key, JSONObject.wrap(value))
        }
        // The size is the UTF-8 byte count of the whole serialized object, braces and keys
        // included, so a non-ASCII character counts as more than one byte; a size exactly at the
        // limit still passes.
        if (json.toString().toByteArray().size > TBOpalValidationException.TBOpalValidationLimits.EXTRA_SIZE_IN_BYTES) {
            throw TBOpalValidationException("Extra data size in bytes exceeds limit")
        }
        return json
    }
}
