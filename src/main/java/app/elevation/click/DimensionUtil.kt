/*
 * Converts dp to pixels by the display density, and builds android.resource URIs that name a
 * resource by package, type and entry.
 */
package app.elevation.click

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import kotlin.math.roundToInt

/**
 * dp to pixel conversion and android.resource:// URIs for drawables, so Picasso can load them.
 */
object DimensionUtil {

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
     */
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

    /**
     * Keeps the fractional pixels, with no rounding.
     */
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Float = dp * resources.displayMetrics.density

    @JvmStatic
    fun getResourceUri(context: Context, resId: Int): Uri {
        val resources = context.resources
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(resId))
            .appendPath(resources.getResourceTypeName(resId))
            .appendPath(resources.getResourceEntryName(resId))
            .build()
    }
}
