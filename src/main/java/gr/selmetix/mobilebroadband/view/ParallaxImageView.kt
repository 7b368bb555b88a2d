/*
 * On each window scroll it reads the parent's position and measures how far this view's centre
 * lies from the middle of the root view. It turns that distance into a clamped translationY scaled
 * by the layer's depth. The listener is registered only while the view is attached and parallax is
 * enabled; enabling and attaching also recompute at once.
 */
package gr.selmetix.mobilebroadband.view

import android.content.Context
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import gr.selmetix.common.configuration.model.Layer

/**
 * One image layer of a dashboard tile. While scroll parallax is on it shifts vertically as the
 * page scrolls: the further the tile is from the middle of the window, the more, and deeper layers
 * (higher Layer.index) more than the ones above them. The tile clips what moves out.
 */
open class ParallaxImageView(context: Context) : AppCompatImageView(context),
    ViewTreeObserver.OnScrollChangedListener {

    /** Settings of one parallax layer (ParallaxLayerConfig). */
    interface ParallaxLayerProvider

    var layer: Layer? = null
    var parallaxStyles: ParallaxLayerProvider? = null
    private var scrollParallax = false
    private val location = IntArray(2)

    fun setEnableScrollParallax(enable: Boolean) {
        scrollParallax = enable
        if (isAttachedToWindow) {
            if (enable) viewTreeObserver.addOnScrollChangedListener(this)
            else viewTreeObserver.removeOnScrollChangedListener(this)
        }
        onScrollChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (scrollParallax) viewTreeObserver.addOnScrollChangedListener(this)
        onScrollChanged()
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(this)
        super.onDetachedFromWindow()
    }

    override fun onScrollChanged() {
        if (!scrollParallax || height == 0) {
            // Views that are disabled or not yet measured go back to their resting place.
            translationY = 0f
            return
        }
        // Measured from the parent, so the view's own translation does not feed back.
        (parent as? android.view.View)?.getLocationInWindow(location) ?: return
        val windowCenter = rootView.height / 2f
        // Distance of this view's centre below the window's middle; negative above it.
        val offset = location[1] + top + height / 2f - windowCenter
        // Layer index 0 gives 0.05 and index 2 gives 0.15; no layer counts as index 0.
        val depth = ((layer?.index ?: 0) + 1) * 0.05f
        // The layer is scaled up so that its shift never uncovers an edge.
        val maxShift = height * 0.1f
        scaleX = 1.2f
        scaleY = 1.2f
        // E.g. height 200, offset 400, index 1: −400 × 0.1 = −40, clamped to −20. Scaling by 1.2
        // about the centre adds 10% of the height at each side, matching maxShift.
        translationY = (-offset * depth).coerceIn(-maxShift, maxShift)
    }
}
