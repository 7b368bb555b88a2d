/*
 * Implements a Picasso Transformation that repaints a bitmap in a single colour through a SRC_IN
 * colour filter. key puts the colour into the cache key, so each tint is cached separately.
 */
package app.ui.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.ColorInt
import com.squareup.picasso.Transformation

/**
 * Tints a dashboard icon: every visible pixel takes the given colour and keeps its alpha. A colour
 * of 0 (missing or unparsable in the config) leaves the image as it is.
 */
class ColorOverlayTransformation(@param:ColorInt private val color: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // No new bitmap is made on this path, so the source is returned and not recycled.
        if (color == 0) return source
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        Canvas(result).drawBitmap(source, 0f, 0f, paint)
        // Picasso expects the input to be recycled when a new bitmap is returned.
        source.recycle()
        return result
    }

    /**
     * For example, colour 0xFFFF0000 is the Int -65536, which gives the key color-overlay--65536.
     */
    override fun key(): String = "color-overlay-$color"
}
