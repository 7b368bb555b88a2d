/*
 * A ViewPager2 transformer that sets each page's scale, alpha and horizontal shift from its offset
 * to the current page.
 */
package app.speedtest.view.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Shrinks and fades the pages beside the current one: one page away a page is drawn at minScale
 * and minAlpha, and pulled towards the centre by translationFactor of its width.
 */
class ScalePageTransformer(
    private val minScale: Float,
    private val minAlpha: Float,
    private val translationFactor: Float
) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // Scale and alpha stop changing beyond one page. Example: minScale 0.8 at position 0.5
        // gives distance 0.5 and scale 0.9.
        val distance = min(abs(position), 1f)
        val scale = 1f - (1f - minScale) * distance
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = max(minAlpha, 1f - (1f - minAlpha) * distance)
        // The shift is not clamped. At position -2, with width 1000 and factor 0.1, the page moves
        // 200 px right.
        page.translationX = -position * page.width * translationFactor
    }
}
