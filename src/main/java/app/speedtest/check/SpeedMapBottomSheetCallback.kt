/*
 * Bottom-sheet callback that keeps the map padding in step with the sheet while it moves, and
 * ignores state changes.
 */
package app.speedtest.check

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import gr.selmetix.mobilebroadband.fragment.SpeedMapHMSFragment

class SpeedMapBottomSheetCallback(private val fragment: SpeedMapHMSFragment) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // The offset is the visible part of the sheet in pixels, so a 400-pixel sheet at
        // slideOffset 0.5 gives 200.
        val offset = bottomSheet.height * slideOffset
        fragment.bottomSheetBehavior?.run {
            // Only sheets being dragged or settling update the padding, so resting states and a
            // null behavior are skipped.
            when (state) {
                BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_SETTLING -> {
                    fragment.updateMapPadding(offset)
                }
                else -> {
                }
            }
        }
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {

    }
}
