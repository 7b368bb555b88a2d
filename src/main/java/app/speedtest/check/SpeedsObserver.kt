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

class SpeedsObserver<T>(val fragment: SpeedMapFragment) : Observer<T> {

    override fun onChanged(t: T) {
        // T must be an ApiResult; any other value makes this cast throw ClassCastException.
        val r = t as ApiResult<*, *>
        // Any non-Loading result, Success or Failure, clears the loading flag.
        fragment.binding.setLoading(r is ApiResult.Loading)
        if (r is ApiResult.Success<*>) {
            val b = r.body as RetrieveSpeedsResponse
            fragment.binding.infoBtn.visibility = if (!b.url.isNullOrBlank()) View.VISIBLE else View.GONE
            fragment.binding.infoBtn.tag = b.url
            val coordinates = b.coordinates
            // An empty response leaves the previous polygon and radio buttons in place, but the
            // info button is already updated.
            if (coordinates.isNullOrEmpty()) return
            val technologies = b.technologies
            if (technologies.isNullOrEmpty()) return

            val filteringNetworkTechs = technologies.filter { it.areaSupportsTechnology == true }
            // The first technology marked as supported is the selected one. Radio id 1 below
            // refers to it. With none supported, this returns as for an empty list.
            val t = filteringNetworkTechs.firstOrNull() ?: return

            val bs = fragment.binding.bs
            bs.technology = t

            val strokeColor = Color.parseColor(t.downloadClassColor)
            // Alpha 100 of 255 makes the fill about 39% opaque over the same colour as the stroke.
            val fillColor = ColorUtils.setAlphaComponent(strokeColor, 100)
            val builder = LatLngBounds.builder()
            val strokeWidth = fragment.resources.getDimension(R.dimen.padding_xsmall)
            fragment.polygon = PolygonOptions().strokeColor(strokeColor).strokeWidth(strokeWidth).fillColor(fillColor)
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

            bs.radioGroup.clearCheck()
            bs.radioGroup.removeAllViews()
            val inflater = fragment.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            for (i in filteringNetworkTechs.indices) {
                val v = inflater?.inflate(R.layout.v_rb, null) as RadioButton?
                if (v != null) {
                    // Ids are index + 1, so check(1) selects filteringNetworkTechs[0], matching
                    // bs.technology.
                    v.id = i + 1
                    v.tag = filteringNetworkTechs[i]
                    v.setHeight(fragment.resources.getDimensionPixelSize(R.dimen.padding_form))
                    v.text = filteringNetworkTechs[i].technologyName
                    bs.radioGroup.addView(v)
                }
            }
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
        } else if (r is ApiResult.Failure) {
            fragment.showError(r.error)
            fragment.bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
            fragment.binding.bs.technology = null
            fragment.binding.bs.radioGroup.removeAllViews()
            fragment.map?.clear()
        }
    }
}
