/*
 * Looks up app resources by name through Opal.ctx, and records once, when the object is first
 * used, whether the platform is API 16 or newer.
 */
package co.syvitro.opal.sdk.util.helper

import android.os.Build
import co.syvitro.opal.sdk.Opal

object UiHelper {
    enum class ResourceType(val typeName: String) {
        /**
         * typeName is the resource type string that getIdentifier takes.
         */
        DRAWABLE("drawable")
    }

    val API_16: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN

    /** The app's resource of that type and name, or 0 when there is none. */
    fun getResourceIdentifier(type: ResourceType, name: String): Int =
        Opal.ctx.resources.getIdentifier(name, type.typeName, Opal.ctx.packageName)
}
