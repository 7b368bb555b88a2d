/*
 * Declares an empty class with an empty companion, both kept by @Keep.
 */
package co.syvitro.opal.sdk.push.util

import androidx.annotation.Keep

@Keep
class PushStatics {

    @Keep
    companion object
}
