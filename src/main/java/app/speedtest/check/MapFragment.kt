/*
 * Shows a map of stores around the device's position, with a panel for the store the user picks.
 * onActivityCreated checks Play services, creates the fused location client, starts the map view
 * and observes the view model. onMapReady builds a location request and either asks for fine
 * location permission or starts updates. Each accepted location fix moves the camera and asks the
 * view model for nearby stores. The view model's result redraws the markers and fills
 * markerStores, which pairs each marker's id with its store. Location updates are removed in
 * onStop and requested again in onResume.
 */
package app.speedtest.check

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import app.network.ApiResult
import app.ui.binding.StoresBinding
import app.viewmodel.StoresViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import app.util.AppUtils
import gr.selmetix.common.model.Store
import gr.selmetix.mobilebroadband.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.AbstractMap

class MapFragment : LoadingFragment(), View.OnClickListener, OnMapReadyCallback {

    /**
     * Replaced as a whole on each successful load, copied from the response's storeRetailers list.
     */
    var stores: ArrayList<Store>? = null
    /**
     * Set by showStore and read by the call and directions buttons, which use it with !! inside
     * try blocks.
     */
    var selectedStore: Store? = null
    /**
     * Set by handleErrorType so the next fix recenters and reloads even when lastLocation is
     * recent. Cleared once that fix is used.
     */
    private var recenterPending: Boolean = false
    private var locationRequest: LocationRequest? = null
    private val locationCallback =
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // The banner is hidden on any result, even when no fix in it is accepted.
                binding.informationTV.visibility = View.GONE
                // lastLocation changes only when a fix is accepted, so the five minutes count from
                // the last accepted fix. Example: after a fix at time t, a fix at t+4 min is
                // ignored, while one at t+6 min recenters and reloads.
                for (location: Location in locationResult.locations) {
                    // Recenter on the first fix, when the last fix is over five minutes old, or on request
                    val recenterMap = lastLocation?.let { currentLocation ->
                        recenterPending || location.time - currentLocation.time > 5 * 60 * 1000
                    } ?: true
                    if (recenterMap) {
                        recenterPending = false
                        lastLocation = location
                        map!!.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    location.latitude,
                                    location.longitude
                                ),
                                zoomLevel.toFloat()
                            )
                        )
            			// Results come back through storesLiveData, which is observed in
            			// onActivityCreated.
            			viewModel.loadStores(location.latitude, location.longitude)
                    }
                }
            }
        }
    /**
     * Inflated in onCreateView and read by every lifecycle method below.
     */
    lateinit private var binding: StoresBinding
    var map: GoogleMap? = null
    private var locationClient: FusedLocationProviderClient? = null
    var fallbackLocation: Location? = null
    /**
     * Also the origin for the distance shown in showStore, which reads it with !!.
     */
    var lastLocation: Location? = null
    private var permissionGranted = false
    /**
     * Used both when recentering on the user and when focusing a chosen store.
     */
    val zoomLevel = 15
    /**
     * Keyed by Marker.id so the marker listeners can find the store behind a tapped marker.
     */
    val markerStores = HashMap<String, Map.Entry<Marker, Store>>()
	private val viewModel by viewModels<StoresViewModel>()

    /**
     * The error type is ignored. Any error flags a recenter and asks for permission again, so the
     * next accepted fix reloads the stores.
     */
    override fun handleErrorType(errorType: Int) {
        recenterPending = true
        requestLocationPermission()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        screenName = "Stores"
        super.onActivityCreated(savedInstanceState)
        val activity = this.activity
        // Without Play services no location client or map is set up, and the error view is shown
        // with a null error.
        if (activity != null && AppUtils.checkPlayServices(activity, true)) {
            locationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
            // The map view must get onCreate before getMapAsync. Once the map is ready, onMapReady
            // is called.
            binding.mapView.onCreate(savedInstanceState)
            if (binding.mapView != null) {
                binding.mapView.onResume()
                binding.mapView.getMapAsync(this)
            }
        } else {
            showError(null)
        }
		// Tied to viewLifecycleOwner, so the observer stops when the view is destroyed.
		viewModel.storesLiveData.observe(viewLifecycleOwner) { apiResult ->
			when (apiResult) {
				is ApiResult.Empty -> {
					// Empty is treated as "request in flight" and shows the loading state.
					showLoading()
				}
				is ApiResult.Failure -> showError(apiResult.error)
				is ApiResult.Success -> {
					stores = ArrayList<Store>().also { it.addAll(apiResult.body!!.storeRetailers) }
					// If the map is not ready yet, no markers are drawn, but onDataReceived still
					// runs.
					map?.let { googleMap ->
						googleMap.clear()
						markerStores.clear()
						stores?.let {
							for (store in it) {
								val marker = googleMap.addMarker(
									MarkerOptions().position(
										LatLng(store.latitude, store.longitude)
									).title("NORVIA").snippet(
										String.format(
											"%s, %s", store.address, store.area
										)
									).icon(
										BitmapDescriptorFactory.fromResource(
											R.drawable.ic_map_pin
										)
									)
								)
								// If a marker id repeats, the first store stays paired with it.
								if (!markerStores.containsKey(marker.id)) {
									markerStores[marker.id] =
										AbstractMap.SimpleEntry(marker, store)
								}
							}
							// The listeners are set after the markers, on each successful load.
							map!!.setOnMarkerClickListener(MarkerClickListener(this))
							map!!.setOnInfoWindowClickListener(InfoWindowClickListener(this))
						}
					}
					onDataReceived(apiResult.body)
				}
				else -> {}
			}
		}
    }

    /**
     * Called through the layout's data binding handler set in onCreateView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Any exception, such as no app able to dial, is swallowed. The analytics event is
            // logged only if startActivity returns.
            R.id.callB -> try {
                val dialIntent = Intent(Intent.ACTION_DIAL)
                dialIntent.data = Uri.parse("tel:" + selectedStore!!.phone)
                startActivity(dialIntent)
                AppUtils.logAnalyticsEvent("Stores", "Store_Call", null)
            } catch (ignored: Exception) {
            }
            R.id.closeIV -> {
                val animationSlideOut = AnimationUtils.loadAnimation(
                    binding.root.context,
                    R.anim.slide_bottom_out
                )
                animationSlideOut.duration = 1000
                animationSlideOut.fillAfter = false
                animationSlideOut.isFillEnabled = false
                binding.informationL.root.startAnimation(animationSlideOut)
                // The panel is set to GONE right after the slide-out starts. fillAfter is off, so
                // nothing is kept after the animation.
                binding.informationL.root.visibility = View.GONE
            }
            R.id.directionsB -> try {
                // Passes the store's latitude and longitude as the destination address for a map
                // viewer.
                val directionsIntent =
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + selectedStore!!.latitude + "," + selectedStore!!.longitude))
                startActivity(directionsIntent)
                AppUtils.logAnalyticsEvent("Stores", "Store_Directions", null)
            } catch (ignored: Exception) {
            }
            // This view only has a click listener after a permission denial. The click opens this
            // app's details screen in system settings. FLAG_ACTIVITY_NEW_TASK is needed because
            // the activity is started from the application context.
            R.id.informationTV -> {
                val context = this.activity?.applicationContext
                context?.let {
                    val settingsIntent = Intent()
                    settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    settingsIntent.addCategory(Intent.CATEGORY_DEFAULT)
                    settingsIntent.data = Uri.parse("package:" + it.packageName)
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    it.startActivity(settingsIntent)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        binding = StoresBinding.inflate(inflater, container, false)
        // Lets the layout route its button clicks to onClick.
        binding.handler = this
        binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.btn_back)
        binding.toolbarLayout.toolbar.setNavigationOnClickListener(MapBackClickListener(this))
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        if (binding.mapView != null) {
            binding.mapView.onDestroy()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Asks for balanced-power fixes every 15 seconds, with the same value as the fastest
        // interval.
        locationRequest = LocationRequest.create()
        locationRequest!!.interval = 15000
        locationRequest!!.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        locationRequest!!.fastestInterval = 15000
        // Without fine location the map's location layer stays off until
        // onRequestPermissionsResult grants it.
        if (ContextCompat.checkSelfPermission(requireActivity().applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        } else {
            val uiSettings = googleMap.uiSettings
            uiSettings.isMyLocationButtonEnabled = true
            map!!.isMyLocationEnabled = true
            startLocationUpdates()
            try {
                // permissionGranted is set only in onRequestPermissionsResult. When permission was
                // granted before this screen opened, the last-known lookup is skipped and the
                // first update supplies the position.
                if (permissionGranted) {
                    locationClient!!.lastLocation.addOnCompleteListener(requireActivity(),
                        LocationCompleteListener(this))
                }
            } catch (e: SecurityException) {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (binding.mapView != null) {
            binding.mapView.onPause()
        }
    }

    override fun onCleanup() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
        grantResults: IntArray) {
        if (requestCode == REQUEST_LOCATION) {
            // One permission is requested, so exactly one result is expected. An empty array, as
            // on a cancelled dialog, takes the denial branch.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true
                val uiSettings = map!!.uiSettings
                uiSettings.isMyLocationButtonEnabled = true
                try {
                    map!!.isMyLocationEnabled = true
                } catch (ignored: SecurityException) {
                }

                startLocationUpdates()
                binding.informationTV.setOnClickListener(null)
                binding.informationTV.setBackgroundColor(resources.getColor(R.color.color_primary))
                binding.informationTV.setText(R.string.information_gps)
            } else {
                // Denial turns the banner red and makes it clickable, which opens app settings
                // through onClick.
                binding.informationTV.setOnClickListener(this)
                binding.informationTV.setBackgroundColor(Color.RED)
                binding.informationTV.setText(R.string.information_location_permission)
            }
        } else {
            // Request codes other than REQUEST_LOCATION are handed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        if (binding.mapView != null) {
            binding.mapView.onResume()
        }
        // Updates removed in onStop start again once the map is ready and location is granted.
        if (map != null && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Runs only once the map exists, because startLocationUpdates needs the request built
            // in onMapReady.
            startLocationUpdates()
        }
    }

    override fun onStop() {
        super.onStop()
        if (locationClient != null) {
            // Updates stop here and restart through startLocationUpdates when the map becomes
            // ready, permission is granted or the screen resumes.
            locationClient!!.removeLocationUpdates(locationCallback)
        }
        if (binding.mapView != null) {
            binding.mapView.onStop()
        }
    }

    private fun requestLocationPermission() {
        // The answer arrives in onRequestPermissionsResult under REQUEST_LOCATION.
        requestPermissions(arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_LOCATION)
    }

    /**
     * Requires a non-null entry, a ready map and a lastLocation, since all three are read with !!.
     */
    private fun showStore(entry: Map.Entry<Marker, Store>?) {
        selectedStore = entry!!.value
        map!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(selectedStore!!.latitude, selectedStore!!.longitude),
                zoomLevel.toFloat()
            )
        )
        binding.informationL.addressTV.text =
            String.format("%s, %s, %s", selectedStore!!.address,
                selectedStore!!.postCode, selectedStore!!.area)
        // distanceBetween writes the distance in meters to index 0, and bearings to the next
        // indices.
        val results = FloatArray(3)
        Location.distanceBetween(lastLocation!!.latitude, lastLocation!!.longitude,
            entry.value.latitude,
            entry.value.longitude,
            results)
        // Over 1000 m the distance is shown in kilometers rounded half-up to one decimal, so
        // 1534.2 m gives "1.5" followed by the km string. Otherwise the meters are truncated, so
        // 850.7 m gives "850" and exactly 1000 m stays in meters.
        binding.informationL.distanceTV.text = if (results[0] > 1000) "${
            BigDecimal(results[0].toDouble() /
                    1000).setScale(1,
                RoundingMode.HALF_UP).toDouble().toString()
        }${
            getString(R.string.km)
        }" else "${
            Integer.valueOf(results[0].toInt())
        }${
            getString(R.string.meter)
        }"
        val animationSlideUpIn = AnimationUtils.loadAnimation(
            binding.root.context,
            R.anim.slide_up_in
        )
        animationSlideUpIn.duration = 750
        animationSlideUpIn.fillAfter = false
        animationSlideUpIn.isFillEnabled = false
        // The slide-in plays only when the panel is hidden. Picking another store while it is open
        // just updates the text.
        if (binding.informationL.root.visibility != View.VISIBLE) {
            binding.informationL.root.startAnimation(animationSlideUpIn)
        }
        binding.informationL.root.visibility = View.VISIBLE
    }

    private fun startLocationUpdates() {
        try {
            // A SecurityException here means permission is missing, so it is requested again and
            // updates restart from onRequestPermissionsResult.
            locationClient!!.requestLocationUpdates(locationRequest!!, locationCallback, null)
            // This banner text stays until the first location result hides it.
            binding.informationTV.setText(R.string.information_gps)
        } catch (ignored: SecurityException) {
            requestLocationPermission()
        }
    }

    companion object {
        const val REQUEST_LOCATION = 0

        /**
         * Gives other classes in this package a way to call the private showStore on a given
         * fragment.
         */
        fun showStore(owner: MapFragment, entry: Map.Entry<Marker, Store>?) = owner.showStore(entry)
    }
}
