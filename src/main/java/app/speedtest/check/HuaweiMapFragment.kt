/*
 * Shows stores on a Huawei map around the user's location. onActivityCreated creates the location
 * client and requests the map. onMapReady builds the location request and then either asks for
 * fine location or starts updates. An accepted fix moves the camera and asks StoresViewModel for
 * nearby stores. The resulting LiveData replaces all markers and maps each marker id to its Store,
 * which the marker listeners pass to showStore to fill the bottom panel. Updates stop in onStop
 * and restart in onResume, and the MapView receives the lifecycle calls.
 */
package app.speedtest.check

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.network.ApiResult
import app.ui.binding.StoresMapBinding
import app.util.AppUtils
import app.viewmodel.StoresViewModel
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.model.BitmapDescriptorFactory
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.MarkerOptions
import gr.selmetix.common.model.Store
import gr.selmetix.mobilebroadband.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.AbstractMap

/** The stores map on Huawei's services (f_stores_hms), after MapFragment. */
class HuaweiMapFragment : LoadingFragment(), View.OnClickListener, OnMapReadyCallback {

    /**
     * The store shown in the bottom panel; the call and directions buttons act on it and do
     * nothing while it is null.
     */
    var selectedStore: Store? = null
    /**
     * Set by handleErrorType so the next fix recenters and reloads stores even when lastLocation
     * is recent.
     */
    private var recenterPending = false
    private var locationRequest: LocationRequest? = null
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Any result hides the title banner that startLocationUpdates filled while waiting for
            // a fix.
            binding.title.visibility = View.GONE
            for (location in locationResult.locations) {
                // Recenter on the first fix, when the last one is over five minutes old, or on request
                val recenterMap = lastLocation?.let { recenterPending || location.time - it.time > 5 * 60 * 1000 } ?: true
                if (recenterMap) {
                    recenterPending = false
                    // lastLocation changes only when the map recenters, so the five-minute age
                    // counts from the last recenter, not the last fix. Example: a recenter at 0,
                    // fixes at 4 and 6 minutes; only the 6-minute fix (360000 ms > 300000)
                    // recenters.
                    lastLocation = location
                    map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), zoomLevel.toFloat()))
                    // Each recenter reloads stores around the new position, and the LiveData
                    // observer then replaces the markers.
                    viewModel.loadStores(location.latitude, location.longitude)
                }
            }
        }
    }
    private lateinit var binding: StoresMapBinding
    var map: HuaweiMap? = null
    private var locationClient: FusedLocationProviderClient? = null
    var fallbackLocation: Location? = null
    var lastLocation: Location? = null
    private var permissionGranted = false
    /**
     * One zoom level serves both the location recenter and the zoom to a store.
     */
    val zoomLevel = 15
    /**
     * Keyed by marker id, so a marker click can find both the marker and its Store.
     */
    val markerStores = HashMap<String, Map.Entry<Marker, Store>>()
    private val viewModel by viewModels<StoresViewModel>()

    /**
     * The error type is ignored: any error flags a recenter and asks for location permission
     * again. If permission is granted, updates start and the next fix reloads the stores.
     */
    override fun handleErrorType(errorType: Int) {
        recenterPending = true
        requestLocationPermission()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.f_stores_hms, container, false)
        // Clicks bound in the layout are routed to this fragment's onClick.
        binding.clickListener = this
        binding.toolbar.toolbar.setNavigationIcon(R.drawable.btn_back)
        binding.toolbar.toolbar.setNavigationOnClickListener(HuaweiMapBackClickListener(this))
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Set before super.onActivityCreated so the value is already in place when that runs.
        screenName = "Stores"
        super.onActivityCreated(savedInstanceState)
        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        // The MapView needs onCreate before getMapAsync; onMapReady is called once the map is
        // ready.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.getMapAsync(this)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so stale
        // results don't touch a dead binding.
        viewModel.storesLiveData.observe(viewLifecycleOwner) { apiResult ->
            when (apiResult) {
                is ApiResult.Empty -> showLoading()
                is ApiResult.Failure -> showError(apiResult.error)
                is ApiResult.Success -> {
                    // With no map yet, no markers are drawn, but onDataReceived below still gets
                    // the result.
                    map?.let { huaweiMap ->
                        huaweiMap.clear()
                        markerStores.clear()
                        for (store in apiResult.body!!.storeRetailers) {
                            val marker = huaweiMap.addMarker(
                                MarkerOptions().position(LatLng(store.latitude, store.longitude)).title("NORVIA")
                                    .snippet(String.format("%s, %s", store.address, store.area))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin))
                            )
                            // If a marker id repeats, the first entry is kept.
                            if (!markerStores.containsKey(marker.id)) {
                                markerStores[marker.id] = AbstractMap.SimpleEntry(marker, store)
                            }
                        }
                        // The listeners are set again on every load, replacing the previous ones.
                        huaweiMap.setOnMarkerClickListener(HuaweiMarkerClickListener(this))
                        huaweiMap.setOnInfoWindowClickListener(HuaweiInfoWindowClickListener(this))
                    }
                    onDataReceived(apiResult.body)
                }
                else -> {}
            }
        }
    }

    override fun onMapReady(huaweiMap: HuaweiMap) {
        map = huaweiMap
        // A fix every 15 seconds at most, with balanced power accuracy rather than GPS-only
        // precision.
        locationRequest = LocationRequest.create().setInterval(15000).setFastestInterval(15000)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without the grant, nothing starts here; onRequestPermissionsResult starts updates
            // once the user accepts.
            requestLocationPermission()
        } else {
            startLocationUpdates()
            // As in MapFragment, the last location is looked up only after a grant in this fragment instance
            if (permissionGranted) {
                locationClient!!.lastLocation.addOnCompleteListener(HuaweiLocationCompleteListener(this))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Other request codes go to the base class; only MapFragment.REQUEST_LOCATION is handled
        // here.
        if (requestCode != MapFragment.REQUEST_LOCATION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true
            // This branch requires the map to be ready; the permission request is also made from
            // onMapReady.
            map!!.uiSettings.isMyLocationButtonEnabled = true
            map!!.isMyLocationEnabled = true
            startLocationUpdates()
            binding.title.setOnClickListener(null)
            binding.title.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_primary))
            binding.title.setText(R.string.information_gps)
        } else {
            // While permission is denied, the red banner stays and a tap on it goes to onClick.
            binding.title.setOnClickListener(this)
            binding.title.setBackgroundColor(Color.RED)
            binding.title.setText(R.string.information_location_permission)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.callB -> selectedStore?.let {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                startActivitySafely(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + it.phone)))
                AppUtils.logAnalyticsEvent("Stores", "Store_Call", null)
            }
            R.id.directionsB -> selectedStore?.let {
                // Opens a directions view to the store's coordinates in whatever app handles the
                // link.
                startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + it.latitude + "," + it.longitude)))
                AppUtils.logAnalyticsEvent("Stores", "Store_Directions", null)
            }
            R.id.closeIV -> {
                binding.lStores.root.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.slide_bottom_out))
                binding.lStores.root.visibility = View.GONE
            }
            R.id.informationTV -> startActivitySafely(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + requireContext().packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            )
        }
    }

    private fun startActivitySafely(intent: Intent) {
        // Any failure, such as ActivityNotFoundException when no app handles the intent, is
        // swallowed, so the click just does nothing.
        try {
            startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
        // Updates removed in onStop start again once the map is ready and location is granted.
        if (map != null && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Removing updates here stops fixes, and camera moves, while the fragment is not visible;
        // onResume registers them again.
        locationClient?.removeLocationUpdates(locationCallback)
        binding.mapView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mapView.onDestroy()
    }

    private fun requestLocationPermission() {
        // The answer arrives in onRequestPermissionsResult with this request code.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MapFragment.REQUEST_LOCATION)
    }

    private fun startLocationUpdates() {
        // Fixes are delivered on the main looper, so locationCallback can change views and the map
        // directly.
        locationClient!!.requestLocationUpdates(locationRequest!!, locationCallback, Looper.getMainLooper())
        // The banner shows the GPS message until the first fix hides it.
        binding.title.setText(R.string.information_gps)
    }

    private fun showStore(entry: Map.Entry<Marker, Store>?) {
        // Requires a non-null entry and, below, a lastLocation, meaning at least one recenter has
        // happened.
        val store = entry!!.value
        selectedStore = store
        map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(store.latitude, store.longitude), zoomLevel.toFloat()))
        binding.lStores.addressTV.text = String.format("%s, %s, %s", store.address, store.postCode, store.area)
        val results = FloatArray(3)
        // distanceBetween writes the distance in metres to results[0]; the other slots receive
        // bearings.
        Location.distanceBetween(lastLocation!!.latitude, lastLocation!!.longitude, store.latitude, store.longitude, results)
        // Above 1000 m in km to one decimal, otherwise in whole metres, as in MapFragment
        binding.lStores.distanceTV.text = if (results[0] > 1000)
            // Example: 2345.6 m becomes 2.3 followed by the km string; 999.9 m is truncated by
            // toInt to 999 followed by the meter string; exactly 1000 m stays in metres.
            BigDecimal(results[0].toDouble() / 1000).setScale(1, RoundingMode.HALF_UP).toDouble().toString() + getString(R.string.km)
        else results[0].toInt().toString() + getString(R.string.meter)
        // The panel slides in only when it appears; tapping another marker while it is open just
        // updates its text.
        if (binding.lStores.root.visibility != View.VISIBLE) {
            binding.lStores.root.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.slide_up_in))
        }
        binding.lStores.root.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Lets the marker and info window listeners reach the private showStore.
         */
        fun showStore(owner: HuaweiMapFragment, entry: Map.Entry<Marker, Store>?) = owner.showStore(entry)
    }
}
