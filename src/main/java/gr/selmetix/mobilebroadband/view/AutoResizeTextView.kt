/*
 * Recomputes the size whenever the text, the view's size or the requested size changes. It
 * measures the room inside the compound paddings, then binary-searches whole pixel sizes from the
 * floor up to the ceiling and applies the largest size the tester accepts.
 */
package gr.selmetix.mobilebroadband.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import app.loading.AutoResizeTextListener

/**
 * A TextView that shrinks its text size until the text fits its bounds. The size set in the
 * layout (or set later) is the largest, 8sp the smallest; AutoResizeTextListener tests each size.
 */
open class AutoResizeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /** Returns below 0 when the text at suggestedSize fits availableSpace, above 0 when not. */
    interface AutoResizeListener {
        fun onTestSize(suggestedSize: Int, availableSpace: RectF): Int
    }

    private var sizeTester: AutoResizeListener? = null
    private val availableSpace = RectF()
    /**
     * Ceiling in pixels; changed only by setTextSize(unit, size), never by the sizes
     * adjustTextSize applies, which go through super.
     */
    private var maxTextSize = textSize
    /**
     * applyDimension scales by the display's scaled density: 16 px when that density is 2.
     */
    private val minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)

    init {
        sizeTester = AutoResizeTextListener(this)
    }

    override fun setTextSize(unit: Int, size: Float) {
        maxTextSize = TypedValue.applyDimension(unit, size, resources.displayMetrics)
        super.setTextSize(unit, size)
        adjustTextSize()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        adjustTextSize()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        adjustTextSize()
    }

    private fun adjustTextSize() {
        // Null until init has run, so callbacks the superclass makes during construction return
        // here.
        val tester = sizeTester ?: return
        availableSpace.set(0f, 0f, (width - compoundPaddingLeft - compoundPaddingRight).toFloat(),
            (height - compoundPaddingTop - compoundPaddingBottom).toFloat())
        // Zero or negative room, as before the first layout, leaves the size unchanged.
        if (availableSpace.right <= 0 || availableSpace.bottom <= 0) return
        // Binary search for the largest size that fits.
        var low = minTextSize.toInt()
        var high = maxTextSize.toInt()
        var best = low
        // E.g. floor 16 and ceiling 28: 22 fits, 25 fails, 23 fits, 24 fails, so 23 is set; if
        // none fits, or the ceiling is below the floor, the floor is set.
        while (low <= high) {
            val mid = (low + high) ushr 1
            if (tester.onTestSize(mid, availableSpace) < 0) {
                best = mid
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best.toFloat())
    }
}
