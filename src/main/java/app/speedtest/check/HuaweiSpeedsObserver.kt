/*
 * Applies each speeds result to the map screen of SpeedMapHMSFragment. A Success carries a
 * RetrieveSpeedsResponse. Its url sets the info button. Its first supported technology fills the
 * bottom sheet and colours a polygon built from the coordinates, and the camera is fitted to that
 * polygon. The sheet's radio group is then rebuilt with one button per supported technology. A
 * Failure shows the error and empties the sheet, the radio group and the map. All state lives on
 * the fragment: binding is used without a null check, while huaweiMap and bottomSheetBehavior may
 * be null, and calls on them are then skipped.
 */
package app.speedtest.check

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton

import androidx.core.content.ContextCompat.getColor
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.LatLngBounds
import com.huawei.hms.maps.model.PolygonOptions

import app.network.ApiResult
import gr.selmetix.common.model.RetrieveSpeedsResponse
import gr.selmetix.common.model.WModel
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.fragment.SpeedMapHMSFragment

/**
 * Assumes every Success body is a RetrieveSpeedsResponse; any other body type throws
 * ClassCastException at the casts below.
 */
class HuaweiSpeedsObserver<T : WModel?>(private val fragment: SpeedMapHMSFragment) : Observer<ApiResult<T, *>?> {
    override fun onChanged(result: ApiResult<T, *>?) {
        // Runs for every result, including null, so the empty state is cleared by any non-Empty
        // value.
        fragment.binding.setEmpty(result is ApiResult.Empty)
        // Only Success and Failure change the screen; Loading, Empty and null stop after the empty
        // flag.
        when (result) {
            is ApiResult.Success -> {
                fragment.binding.infoBtn.apply {
                    // A url that is null, empty or only whitespace hides the button.
                    visibility = when {
                        (result.body as RetrieveSpeedsResponse).url.isNullOrBlank() -> View.GONE
                        else -> View.VISIBLE
                    }
                    // The tag is written even when the button is hidden, so it always holds this
                    // response's url.
                    tag = (result.body as RetrieveSpeedsResponse).url
                }
                // The info button is already updated when this returns; the map, sheet and radio
                // buttons keep their previous content.
                if ((result.body as RetrieveSpeedsResponse).coordinates.isNullOrEmpty() ||
                    (result.body as RetrieveSpeedsResponse).technologies.isNullOrEmpty()
                ) return

                // areaSupportsTechnology must be exactly true, so false and null both drop out.
                // Example: for [A true, B null, C true] this keeps [A, C], and A becomes the shown
                // technology.
                val technologies = (result.body as RetrieveSpeedsResponse).technologies!!.filter {
                    it.areaSupportsTechnology == true
                }
                // With no technology marked as supported, this returns as for an empty list.
                val technology = technologies.firstOrNull() ?: return
                fragment.binding.bs.setTechnology(technology)
                // A string Color.parseColor cannot read throws IllegalArgumentException, and by
                // then the info button and sheet are already updated.
                val color = Color.parseColor(technology.downloadClassColor)
                // Alpha 100 of 255 gives a fill about 39% opaque, while the stroke stays fully
                // opaque.
                val colorWithAlpha = ColorUtils.setAlphaComponent(color, 100)

                // Every vertex also goes into this builder, so the bounds built later enclose the
                // whole polygon.
                val builder = LatLngBounds.builder()
                val polygonOptions = PolygonOptions()
                    .strokeColor(color)
                    .strokeWidth(fragment.resources.getDimension(R.dimen.padding_xsmall))
                    .fillColor(colorWithAlpha)
                (result.body as RetrieveSpeedsResponse).coordinates!!.forEach {
                    // Vertices are added in response order, so the order of the coordinate list
                    // sets the outline's shape.
                    val point = LatLng(it.latitude, it.longitude)
                    polygonOptions.add(point)
                    builder.include(point)
                }
                // The options are kept on the fragment, so the latest polygon outlives this call.
                fragment.polygon = polygonOptions
                // Clearing first keeps only the newest polygon on the map.
                fragment.huaweiMap?.clear()
                fragment.huaweiMap?.addPolygon(fragment.polygon)

                // Fit the camera to the polygon bounds, then move back to the previous center
                val center = fragment.huaweiMap?.cameraPosition?.target
                // 350 is the padding in pixels around the bounds. When huaweiMap is null, center
                // is null too, but both moves are skipped by the same null check.
                fragment.huaweiMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(builder.build(), 350)
                )
                // newLatLng keeps the zoom from the bounds fit, so only the center goes back.
                fragment.huaweiMap?.moveCamera(CameraUpdateFactory.newLatLng(center))

                val radioGroup = fragment.binding.bs.radioGroup
                with(radioGroup) {
                    // On later results the listener set by an earlier one is still attached, so
                    // this clearCheck and the check(1) below reach the fragment.
                    clearCheck()
                    removeAllViews()
                    // If the inflater is null no buttons are made, but check(1), the tint and the
                    // listener still apply to the empty group.
                    val inflater =
                        fragment.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
                    for (i in technologies.indices) {
                        // Inflated with no parent, so the layout params of v_rb's root are dropped
                        // and the group supplies its own when the button is added.
                        val radioButton =
                            inflater?.inflate(R.layout.v_rb, null) as RadioButton?
                        radioButton?.apply {
                            // Ids are index + 1, so check(1) below selects technologies[0], the
                            // one shown by setTechnology.
                            id = i + 1
                            // The tag holds the technology object itself, so a checked button
                            // leads straight back to its technology.
                            tag = technologies[i]
                            height = fragment.resources.getDimensionPixelSize(R.dimen.padding_form)
                            text = technologies[i].technologyName
                            // RadioButton is not a ViewGroup, so this resolves to
                            // radioGroup.addView.
                            addView(radioButton)
                        }
                    }
                    radioGroup.check(1)
                    radioGroup.setTintColor(getColor(fragment.requireContext(), R.color.dark))
                    // The listener is set last, after check(1), so on the first result the initial
                    // selection is not reported to the fragment.
                    radioGroup.setOnCheckedChangeListener(fragment)
                }

                // Only a collapsed sheet is expanded; other states are left as they are.
                if (fragment.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED)
                    fragment.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
            is ApiResult.Failure -> {
                // A failure resets the sheet, technology, buttons and map together.
                fragment.showError(result.error)
                // The sheet is collapsed from any state, unlike Success, which only opens a
                // collapsed one.
                fragment.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                fragment.binding.bs.setTechnology(null)
                fragment.binding.bs.radioGroup.removeAllViews()
                fragment.huaweiMap?.clear()
            }
            else -> {}
        }
    }
}
