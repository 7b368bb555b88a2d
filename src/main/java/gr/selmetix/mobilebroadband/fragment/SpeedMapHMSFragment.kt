/*
 * Follows the same flow as SpeedMapFragment on Huawei's map and location services, and adds a back
 * button and a bottom-sheet callback. onMapReady checks fine location or requests it with
 * SpeedMapFragment's code. showDevicePosition then registers two listeners on the last location:
 * LastLocationListener, and one that loads speeds itself. Speeds reach HuaweiSpeedsObserver, sheet
 * slides reach updateMapPadding through SpeedMapBottomSheetCallback, and the radio choice
 * recolours and redraws the reused polygon.
 */
package gr.selmetix.mobilebroadband.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.speedtest.check.BackButtonListener
import app.speedtest.check.LastLocationListener
import app.speedtest.check.LoadingFragment
import app.speedtest.check.SpeedMapBottomSheetCallback
import app.speedtest.check.HuaweiSpeedsObserver
import app.ui.binding.SpeedMapHmsBinding
import app.viewmodel.SpeedTestViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.huawei.hms.location.LocationServices
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.MapView
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.model.PolygonOptions
import gr.selmetix.common.model.RetrieveSpeedsResponse
import gr.selmetix.mobilebroadband.R

/**
 * The coverage map on Huawei's services (f_speed_map_hms): the speeds around the device's position,
 * the area as a polygon and the technologies in the bottom sheet (HuaweiSpeedsObserver).
 */
class SpeedMapHMSFragment : LoadingFragment(), OnMapReadyCallback, RadioGroup.OnCheckedChangeListener {

    lateinit var binding: SpeedMapHmsBinding
    /**
     * Reused for every redraw; the colour calls change it in place.
     */
    var polygon = PolygonOptions()
    /**
     * Null until onMapReady, so updateMapPadding does nothing before then.
     */
    var huaweiMap: HuaweiMap? = null
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private val viewModel by viewModels<SpeedTestViewModel>()
    private val mapView get() = binding.mapV as MapView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.f_speed_map_hms, container, false)
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bs.root).also {
            // Attached once each time the view is created.
            it.addBottomSheetCallback(SpeedMapBottomSheetCallback(this))
        }
        binding.infoBtn.setOnClickListener { navigationManager.handleLink(it.tag as String?, null) }
        // BackButtonListener is given this fragment to act on.
        binding.backBtn.setOnClickListener(BackButtonListener(this))
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // MapView needs onCreate before getMapAsync.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)
        // Tied to viewLifecycleOwner, so observation ends with the view.
        viewModel.speedsLiveData.observe(viewLifecycleOwner, HuaweiSpeedsObserver(this))
    }

    override fun onMapReady(map: HuaweiMap) {
        huaweiMap = map
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showDevicePosition()
        } else {
            // Shares its request code with SpeedMapFragment, and onRequestPermissionsResult checks
            // that same code.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), SpeedMapFragment.REQUEST_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A refusal, or an interrupted request with empty results, leaves the map without the
        // position.
        if (requestCode == SpeedMapFragment.REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            showDevicePosition()
        }
    }

    /** The camera goes to the device's position and the speeds around it are asked for. */
    private fun showDevicePosition() {
        // Needs the fine-location grant that both callers establish first.
        huaweiMap?.isMyLocationEnabled = true
        // Both listeners get the same result. The second skips loading when the last location is
        // null, as on a device with no recent fix.
        LocationServices.getFusedLocationProviderClient(requireActivity()).lastLocation
            .addOnSuccessListener(LastLocationListener(this))
            .addOnSuccessListener { location ->
                location?.let { viewModel.loadSpeeds(it.latitude.toString(), it.longitude.toString()) }
            }
    }

    /** The sheet's slide keeps the map's bottom edge above it. */
    fun updateMapPadding(offset: Float) {
        // Truncates toward zero and clamps negatives: 240.7 gives 240 pixels of bottom padding,
        // and -15.2 gives 0.
        huaweiMap?.setPadding(0, 0, 0, offset.toInt().coerceAtLeast(0))
    }

    /** Another technology: the sheet shows it and the area takes its colour. */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Exits without change when the checked view carries no Technology tag.
        val technology = group.findViewById<View>(checkedId)?.tag as? RetrieveSpeedsResponse.Technology ?: return
        // The binding's generated setter makes the sheet show the chosen technology.
        binding.bs.setTechnology(technology)
        // parseColor throws IllegalArgumentException for text it cannot read.
        val color = Color.parseColor(technology.downloadClassColor)
        // The outline is opaque, and the fill has alpha 100 of 255, about 39 percent.
        polygon.strokeColor(color).fillColor(ColorUtils.setAlphaComponent(color, 100))
        // clear removes all shapes, so the recoloured polygon is added back.
        huaweiMap?.clear()
        huaweiMap?.addPolygon(polygon)
    }

    override fun onResume() {
        super.onResume()
        // MapView renders only while the host's lifecycle is forwarded to it.
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips mapView when onCreateView never ran, since the getter would throw on the unset
        // binding.
        if (this::binding.isInitialized) mapView.onDestroy()
    }
}
