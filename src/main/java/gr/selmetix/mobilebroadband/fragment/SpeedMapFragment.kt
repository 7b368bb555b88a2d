/*
 * Drives a Google MapView through the fragment lifecycle and shows coverage data around the
 * device. onActivityCreated starts the MapView and requests the map. onMapReady either shows the
 * position at once or asks for fine location, and a granted permission result resumes the same
 * path. The last known location goes to LocationSuccessListener, speed results from the view model
 * go to SpeedsObserver, and the radio group's choice recolours the shared polygon and redraws it.
 * Every MapView lifecycle call is forwarded, because MapView renders and releases its resources
 * only through them.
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
import app.speedtest.check.LoadingFragment
import app.speedtest.check.LocationSuccessListener
import app.speedtest.check.SpeedsObserver
import app.ui.binding.SpeedMapBinding
import app.viewmodel.SpeedTestViewModel
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import gr.selmetix.common.model.RetrieveSpeedsResponse
import gr.selmetix.mobilebroadband.R

/**
 * The coverage map on Google's services (f_speed_map): the speeds around the device's position,
 * the area as a polygon and the technologies in the bottom sheet (SpeedsObserver).
 */
class SpeedMapFragment : LoadingFragment(), OnMapReadyCallback, RadioGroup.OnCheckedChangeListener {

    lateinit var binding: SpeedMapBinding
    /**
     * One options object reused on every redraw; the colour calls change it in place.
     */
    var polygon = PolygonOptions()
    /**
     * Null until onMapReady, so every use goes through a safe call.
     */
    var map: GoogleMap? = null
    var bottomSheet: BottomSheetBehavior<*>? = null
    private val viewModel by viewModels<SpeedTestViewModel>()
    /**
     * A getter, so it throws if read before onCreateView has set binding.
     */
    private val mapView get() = binding.mapV as MapView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.f_speed_map, container, false)
        // bs is the included bottom-sheet layout. BottomSheetBehavior.from throws if its root does
        // not carry a BottomSheetBehavior.
        bottomSheet = BottomSheetBehavior.from(binding.bs.root)
        // The button's tag holds the link; a missing tag passes null.
        binding.infoBtn.setOnClickListener { navigationManager.handleLink(it.tag as String?, null) }
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // MapView needs onCreate before getMapAsync.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)
        // Bound to viewLifecycleOwner, so observation stops when the view is destroyed.
        viewModel.speedsLiveData.observe(viewLifecycleOwner, SpeedsObserver(this))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The map is stored before the permission check, so showDevicePosition can enable the
        // location layer as soon as the grant exists.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showDevicePosition()
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An interrupted request yields empty results, so firstOrNull returns null and nothing is
        // shown.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            showDevicePosition()
        }
    }

    private fun showDevicePosition() {
        // Enabling the location layer needs the fine-location grant that both callers check first;
        // without it, it throws SecurityException.
        map?.isMyLocationEnabled = true
        // Bound to the activity, so the listener is dropped when the activity stops.
        LocationServices.getFusedLocationProviderClient(requireActivity()).lastLocation
            .addOnSuccessListener(requireActivity(), LocationSuccessListener(this))
    }

    /** Moves the camera to the position; with loadSpeeds, the speeds around it are asked for. */
    fun moveCameraTo(latitude: Double, longitude: Double, zoom: Float, loadSpeeds: Boolean) {
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
        if (loadSpeeds) {
            // The view model takes the coordinates as strings, formatted by Double.toString.
            viewModel.loadSpeeds(latitude.toString(), longitude.toString())
        }
    }

    /** Another technology: the sheet shows it and the area takes its colour. */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Returns without change when the checked view carries no Technology tag.
        val technology = group.findViewById<View>(checkedId)?.tag as? RetrieveSpeedsResponse.Technology ?: return
        binding.bs.technology = technology
        // Color.parseColor throws IllegalArgumentException for a colour it cannot read.
        val color = Color.parseColor(technology.downloadClassColor)
        // The outline stays opaque, and the fill gets alpha 100 of 255, about 39 percent; for
        // example, opaque red 0xFFFF0000 becomes 0x64FF0000.
        polygon.strokeColor(color).fillColor(ColorUtils.setAlphaComponent(color, 100))
        // clear removes every marker and shape, so the polygon is added again right after.
        map?.clear()
        map?.addPolygon(polygon)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guards against an onDestroy without a created view, where reading mapView would throw.
        if (this::binding.isInitialized) mapView.onDestroy()
    }

    companion object {
        /**
         * Also used by SpeedMapHMSFragment, so both fragments recognise the same permission reply.
         */
        const val REQUEST_LOCATION = 1
    }
}
