package validation

import co.syvitro.opal.sdk.exception.TBOpalValidationException
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Checks of the analytics input: category and action names, dotted screen names, and the extra
 * data of an event.
 */
object Validator {
    /** A name part: letters, digits, '_', '-', '.' and '+', e.g. "SpeedTest.SpeedTest_Terms". */
    val regexKeyPart: Pattern = Pattern.compile("[+A-Za-z0-9_.\\-]{1,100}")

    /** A screen name of one or more dotted parts, e.g. "shop.cart.checkout". */
    val regexDomain: Pattern = Pattern.compile("[A-Za-z0-9_\\-]+(\\.[A-Za-z0-9_\\-]+)*")

    /** The data as JSON; keys must be valid name parts and the whole within the size limit. */
    @Throws(TBOpalValidationException::class)
    fun sanitize(data: HashMap<String, Any>): JSONObject {
        val json = JSONObject()
        for ((key, value) in data) {
            if (!regexKeyPart.matcher(key).matches()) {
                throw TBOpalValidationException("Extra data key is invalid: $key")
            }
            json.put(key, JSONObject.wrap(value))
        }
        if (json.toString().toByteArray().size > TBOpalValidationException.TBOpalValidationLimits.EXTRA_SIZE_IN_BYTES) {
            throw TBOpalValidationException("Extra data size in bytes exceeds limit")
        }
        return json
    }
}
