package app.ui.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.squareup.picasso.Transformation
import kotlin.math.min

/**
 * CircleTransformation will crop the bitmap to draw a circle, with border of given
 * width and color.
 */
internal class CircleTransformation(
    private val context: Context,
    @param:ColorInt private var borderColor: Int,
    private var borderWidth: Float,
    @param:DrawableRes private val defaultImageRes: Int
) : Transformation {
    /**
     * Holds the decoded default image only during one call. It is recycled before returning.
     */
    private var defaultBitmap: Bitmap? = null

    override fun transform(source: Bitmap): Bitmap {
        // Antialiased and filtered paint.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // Shorter side plus the border on both sides. For example, 100x80 with border 4 gives
        // diameter 88 and radius 44.
        val diameter = min(source.width, source.height).toFloat() + (2 * borderWidth)
        val radius = diameter / 2f
        // Truncated, so a fractional border loses its remainder.
        val size = diameter.toInt()

        // Create the output bitmap that has to be drawn.
        val result = Bitmap.createBitmap(size, size, source.config)
        // The border is stroked at radius - borderWidth/2, so the whole stroke stays inside the
        // bitmap.
        val borderPaint = Paint()
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        val canvas = Canvas(result)
        // This filled circle is the mask. With SRC_IN, the bitmap drawn next keeps only the pixels
        // inside it.
        canvas.drawCircle(
            radius,
            radius,
            radius,
            paint
        )
        paint.xfermode = srcInXfermode
        if (!source.isRecycled) {
            // Centered in the circle. For 100x80 with radius 44 the offsets are -6 and 4, so the
            // longer side is cropped evenly.
            canvas.drawBitmap(
                source,
                radius - source.width / 2f,
                radius - source.height / 2f,
                paint
            )
        } else {
            // The source is already recycled: draw the default image in its place.
            defaultBitmap = BitmapFactory.decodeResource(context.resources, defaultImageRes)
            // Positioned using the source's dimensions, not the default image's own size.
            canvas.drawBitmap(
                defaultBitmap!!,
                radius - source.width / 2f,
                radius - source.height / 2f,
                paint
            )
        }

        // Set the border around the circle.
        canvas.drawCircle(
            radius,
            radius,
            radius - borderWidth / 2f,
            borderPaint
        )

        // Recycle the original bitmap.
        if (!source.isRecycled) {
            // The source is recycled here, so callers must not reuse it.
            source.recycle()
        }

        // Recycle the default image bitmap
        if (defaultBitmap != null) {
            if (!defaultBitmap!!.isRecycled) {
                defaultBitmap!!.recycle()
            }
        }
        return result
    }

    override fun key(): String {
        // The border's color and width are in the key, so images with other borders are cached apart.
        return "circle($borderColor,$borderWidth)"
    }

    companion object {
        /**
         * One Xfermode shared by all instances.
         */
        private val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }
}
