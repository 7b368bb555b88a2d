/*
 * Applies each speeds result to the map screen of SpeedMapFragment. A Success updates the info
 * button from the response's url. If there are coordinates and at least one supported technology,
 * it goes further. It puts that technology in the sheet, redraws a single polygon in its colour,
 * fits the camera to it, and rebuilds one radio button per supported technology. A Failure shows
 * the error and empties the sheet, buttons and map. The fragment's binding, polygon, map and
 * bottomSheet are read and written here; map and bottomSheet may be null, and calls on them are
 * then skipped.
 */
package app.speedtest.check

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.network.ApiResult
import gr.selmetix.common.model.RetrieveSpeedsResponse
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.fragment.SpeedMapFragment

/**
 * T is unbounded, so this can observe any LiveData; onChanged narrows the value by casting.
 */
class SpeedsObserver<T>(val fragment: SpeedMapFragment) : Observer<T> {

    override fun onChanged(t: T) {
        // T must be an ApiResult; any other value makes this cast throw ClassCastException.
        val result = t as ApiResult<*, *>
        // Any non-Loading result, Success or Failure, clears the loading flag.
        fragment.binding.setLoading(result is ApiResult.Loading)
        if (result is ApiResult.Success<*>) {
            // The body is cast without a check, so a Success whose body is not a
            // RetrieveSpeedsResponse throws ClassCastException.
            val response = result.body as RetrieveSpeedsResponse
            fragment.binding.infoBtn.visibility = if (!response.url.isNullOrBlank()) View.VISIBLE else View.GONE
            // The tag is written even when the button is hidden, so it always matches this
            // response.
            fragment.binding.infoBtn.tag = response.url
            val coordinates = response.coordinates
            // An empty response leaves the previous polygon and radio buttons in place, but the
            // info button is already updated.
            if (coordinates.isNullOrEmpty()) return
            val technologies = response.technologies
            if (technologies.isNullOrEmpty()) return

            // Only an exact true passes. Example: for [A true, B false, C null] only A is kept,
            // and it becomes the selected technology.
            val supportedTechnologies = technologies.filter { it.areaSupportsTechnology == true }
            // The first technology marked as supported is the selected one. Radio id 1 below
            // refers to it. With none supported, this returns as for an empty list.
            val technology = supportedTechnologies.firstOrNull() ?: return

            val bs = fragment.binding.bs
            bs.technology = technology

            // A colour string that Color.parseColor cannot read throws IllegalArgumentException
            // after the sheet's technology is already set.
            val strokeColor = Color.parseColor(technology.downloadClassColor)
            // Alpha 100 of 255 makes the fill about 39% opaque over the same colour as the stroke.
            val fillColor = ColorUtils.setAlphaComponent(strokeColor, 100)
            val builder = LatLngBounds.builder()
            val strokeWidth = fragment.resources.getDimension(R.dimen.padding_xsmall)
            // Fresh options replace the old polygon before any vertex is added, so no points carry
            // over from an earlier result.
            fragment.polygon = PolygonOptions().strokeColor(strokeColor).strokeWidth(strokeWidth).fillColor(fillColor)
            // Each coordinate goes into both the outline and the bounds, in response order, and
            // that order sets the outline's shape.
            for (coordinate in coordinates) {
                fragment.polygon.add(LatLng(coordinate.latitude, coordinate.longitude))
                builder.include(LatLng(coordinate.latitude, coordinate.longitude))
            }
            // The clear runs first, so only the newest polygon is drawn.
            fragment.map?.clear()
            fragment.map?.addPolygon(fragment.polygon)
            // Fit the polygon bounds, then return to the previous camera target
            val currentLatLng = fragment.map?.cameraPosition?.target
            // 350 is the padding in pixels. Only the zoom from this move survives the recentring
            // that follows.
            fragment.map?.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 350))
            fragment.map?.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng))

            // On later results the listener from an earlier result is still attached, so this
            // clearCheck and check(1) reach the fragment.
            bs.radioGroup.clearCheck()
            bs.radioGroup.removeAllViews()
            // If the inflater is null no buttons are added, but check(1), the tint and the
            // listener still apply.
            val inflater = fragment.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            for (i in supportedTechnologies.indices) {
                // Inflated with no parent, so the layout params of v_rb's root are dropped and the
                // group supplies its own on addView.
                val radioButton = inflater?.inflate(R.layout.v_rb, null) as RadioButton?
                if (radioButton != null) {
                    // Ids are index + 1, so check(1) selects supportedTechnologies[0], matching
                    // bs.technology.
                    radioButton.id = i + 1
                    radioButton.tag = supportedTechnologies[i]
                    // setHeight takes pixels, which getDimensionPixelSize supplies from
                    // padding_form.
                    radioButton.setHeight(fragment.resources.getDimensionPixelSize(R.dimen.padding_form))
                    radioButton.text = supportedTechnologies[i].technologyName
                    bs.radioGroup.addView(radioButton)
                }
            }
            // supportedTechnologies is non-empty here, so button id 1 exists whenever inflation
            // succeeded.
            bs.radioGroup.check(1)
            bs.radioGroup.setTintColor(ContextCompat.getColor(fragment.requireContext(), R.color.dark))
            // This is registered after check(1), so on the first result the initial selection does
            // not reach the fragment.
            bs.radioGroup.setOnCheckedChangeListener(fragment)
            fragment.bottomSheet?.apply {
                // Only a collapsed sheet is expanded. Hidden or expanded sheets keep their state.
                if (state == BottomSheetBehavior.STATE_COLLAPSED)
                    state = BottomSheetBehavior.STATE_EXPANDED
            }
        } else if (result is ApiResult.Failure) {
            fragment.showError(result.error)
            // The sheet collapses from any state, the reverse of Success, which only expands a
            // collapsed sheet.
            fragment.bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
            fragment.binding.bs.technology = null
            fragment.binding.bs.radioGroup.removeAllViews()
            fragment.map?.clear()
        }
    }
}
