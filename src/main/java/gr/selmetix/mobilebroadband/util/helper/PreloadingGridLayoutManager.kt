/*
 * Lets a grid lay out rows beyond the viewport ahead of scrolling, by a settable pixel amount with
 * a fixed default.
 */
package gr.selmetix.mobilebroadband.util.helper

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager that lays out extra space beyond the visible area.
 */
class PreloadingGridLayoutManager : GridLayoutManager {

    /**
     * In pixels whatever the density, so 3600 covers a different share of the screen on each
     * device.
     */
    val defaultExtraLayoutSpace = 3600

    var extraLayoutSpace = -1

    constructor(context: Context?, spanCount: Int) : super(context, spanCount)

    constructor(
            context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attributeSet, defStyleAttr, defStyleRes)

    public override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        // Any value of zero or below, including the initial -1, means unset and falls back to
        // defaultExtraLayoutSpace of 3600 pixels.
        return if (extraLayoutSpace <= 0) defaultExtraLayoutSpace else extraLayoutSpace
    }

    /**
     * With false, RecyclerView skips the pre-layout pass it runs for predictive item animations.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
