/*
 * Base for request bodies: each instance builds a Caller at construction with fixed system and
 * channel tags, the user's name and a locale taken from the app language code.
 */
package gr.selmetix.common.io.network.model

import gr.selmetix.common.WApplication
import gr.selmetix.common.model.User
import java.io.Serializable
import java.util.Locale

open class BaseRequest(data: User?) : Serializable {

    var caller: Caller?

    init {
        caller = Caller().apply {
            callingSystem = "simplifyappAndroid"
            salesCode = ""
            // A null user or a blank name becomes "anonymous".
            username = data?.userName?.takeIf { it.isNotBlank() } ?: "anonymous"
            // Only language code "2" gives "en_US"; any other value, including null, gives
            // "el_GR".
            locale =
                if (WApplication.languageCode == "2") Locale("en", "US").toString() else Locale(
                    "el",
                    "GR"
                ).toString()
            channel = "SIMPLIFY"
        }
    }
}
