/*
 * Gates the start of a speed test behind a checklist of device conditions and, once they all hold,
 * queues the test as background work. Setup reads the test and its position from the arguments. It
 * then builds a location request and a callback that compare each fix with the center of the test
 * area, and checks permissions and device state. Each check writes a boolean into the data
 * binding, and updateActionButtonText reads the same seven flags to label the button. Location
 * updates are requested whenever fine location is granted and removed on pause or on reaching the
 * area, and onResume re-reads the state without prompting again.
 */
package app.speedtest.check

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.base.common.util.LocationCallbackWrapper
import app.core.helper.SpeedTestHelper
import app.ui.binding.PreferencesBinding
import app.dialog.ActionDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.LatLngBounds
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.LatLngPoint
import gr.selmetix.common.model.SpeedTest
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.BaseActivity
import gr.selmetix.mobilebroadband.work.SpeedTestWorker

/**
 * Acts as the click listener for the bound layout, routing clicks either by view tag to a system
 * settings screen or by view id to the start action.
 */
class DeviceCheckFragment : BaseFragment(), View.OnClickListener {

    private lateinit var binding: PreferencesBinding
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * Int.MIN_VALUE marks a position that was not supplied; readArguments replaces it with the int
     * stored under "position".
     */
    private var position = Int.MIN_VALUE
    private var speedTest: SpeedTest? = null
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallbackWrapper? = null
    private lateinit var speedTestHelper: SpeedTestHelper

    /**
     * The test is keyed by the canonical class name of SpeedTest and the position by "position".
     * If either is missing, the NullPointerException thrown here is caught in onViewCreated, so
     * the rest of that setup, including the location client, request and callback, does not run.
     */
    private fun readArguments() {
        arguments?.let {
            if (it.containsKey(SpeedTest::class.java.canonicalName)) {
                speedTest = it.getSerializable(SpeedTest::class.java.canonicalName) as SpeedTest
            }
            if (it.containsKey("position")) {
                position = it.getInt("position")
            }
        }
        if (speedTest == null || position == Int.MIN_VALUE) {
            throw NullPointerException()
        }
    }

    override fun onClick(view: View?) {
        // Tag values come from the clicked view, and each tagged row opens the system screen where
        // the user can change that condition.
        when (view?.tag) {
            "locationPermission", "phoneStatePermission" -> {
                // The package URI makes the details screen open for this app, where both
                // permissions can be granted by hand after they were denied.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            "location" -> {
                val intent = android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
            "wifi", "network" -> {
                val intent = android.content.Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)
                startActivity(intent)
            }
            else -> {
                // Views without a matching tag fall through to an id check, and only actionB has
                // an action, so other untagged clicks do nothing.
                when (view?.id) {
                    R.id.actionB -> {
                        // Start is allowed only when every flag holds: location on, fine location
                        // granted, within 100 m of the test area, matching technology with mobile
                        // data on, a network available, phone state granted and Wi-Fi off. updateActionButtonText checks the
                        // same condition, so the two must stay in step.
                        if (binding.location &&
                            binding.locationPermission &&
                            binding.myLocation &&
                            binding.networkTechnology &&
                            binding.network &&
                            binding.phoneStatePermission &&
                            binding.wifi
                        ) {
                            // The work receives the test, its position and the user name, which is
                            // null when WApplication.currentUser is null.
                            SpeedTestWorker.enqueue(
                                requireContext(),
                                speedTest!!,
                                position,
                                WApplication.currentUser?.userName
                            )
                            // After queueing, a dialog is shown with the EXTRA_TYPE value passed
                            // through its arguments bundle. The cast means the host activity must
                            // be a BaseActivity.
                            val activity = requireActivity()
                            val bundle = Bundle()
                            bundle.putInt("EXTRA_TYPE", 26)
                            val dialog = ActionDialogFragment()
                            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
                            dialog.arguments = bundle
                            val transaction = (activity as BaseActivity).supportFragmentManager
                                .beginTransaction()
                                .setCustomAnimations(
                                    android.R.anim.fade_in,
                                    android.R.anim.fade_out,
                                    android.R.anim.fade_in,
                                    android.R.anim.fade_out
                                )
                            dialog.show(transaction, ActionDialogFragment::class.java.canonicalName)
                        } else {
                            // When any condition fails, the button acts as a recheck: it re-reads
                            // every flag and, since isRequest defaults to true, asks again for any
                            // permission still missing.
                            refreshPermissionState()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PreferencesBinding.inflate(inflater, container, false)
        binding.setClickListener(this)
        binding.toolbarL.toolbar.setNavigationIcon(R.drawable.btn_back)
        // The back icon returns to the previous fragment by popping the parent fragment manager's
        // back stack.
        binding.toolbarL.toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                parentFragmentManager.popBackStack()
            }
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            speedTestHelper = SpeedTestHelper()

            readArguments()

            binding.setClickListener(this)
            // The subtitle shows the test's technology, or "-" when none is set.
            binding.setSubtitle(speedTest?.technology ?: "-")

            locationClient = com.huawei.hms.location.LocationServices.getFusedLocationProviderClient(requireContext())
            locationClient?.let {
                val lastLocationTask = it.lastLocation
                if (lastLocationTask != null) {
                    // The last known location is not used
                    lastLocationTask.addOnSuccessListener { }
                }
            }

            // A fix is requested every 10 s and accepted as often as every 5 s at high accuracy.
            // Updates begin only once refreshPermissionState or the permission result finds fine
            // location granted.
            locationRequest = LocationRequest.create().apply {
                interval = 10000
                fastestInterval = 5000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }

            // This one callback instance is passed to requestLocationUpdates and to every
            // removeLocationUpdates call, in onPause and on reaching the area.
            locationCallback = LocationCallbackWrapper(object : com.huawei.hms.location.LocationCallback() {
                override fun onLocationResult(locationResult: com.huawei.hms.location.LocationResult?) {
                    if (locationResult != null) {
                        // Each fix in a batch is checked in turn against the test area. speedTest
                        // is non-null here because readArguments returned before this callback was
                        // created.
                        for (location in locationResult.locations) {
                            val polygon = speedTest!!.coordinates
                            // A test area without points has no center, so the check stays open.
                            if (!polygon.isNullOrEmpty()) {
                                // Example: points (10.0, 20.0) and (10.2, 20.4) give bounds whose
                                // center is (10.1, 20.2).
                                val center = getCenter(prepareList(polygon))
                                if (center != null) {
                                    // distanceTo needs a Location, so the center is copied into
                                    // one; the provider string only labels it.
                                    val centerLocation = Location("gps")
                                    centerLocation.latitude = center.latitude
                                    centerLocation.longitude = center.longitude
                                    // The device must be within 100 m of the test area's center
                                    if (location.distanceTo(centerLocation) < 100) {
                                        binding.setMyLocation(true)
                                        // Once the device is inside the area, further fixes are
                                        // not needed, so updates are removed. A later resume with
                                        // fine location granted requests them again.
                                        locationClient?.removeLocationUpdates(locationCallback)
                                        updateActionButtonText()
                                    }
                                }
                            }
                        }
                    }
                }
            })

            refreshPermissionState()
        } catch (e: Exception) {
        }
    }

    /**
     * An empty list gives an empty result; the callback calls this only after checking that the
     * coordinates are not empty.
     */
    private fun prepareList(latLngPoints: List<LatLngPoint>): List<LatLng> {
        // Converts the test area's points to map coordinates
        val list = mutableListOf<LatLng>()
        for (latLngPoint in latLngPoints) {
            val latLng = LatLng(latLngPoint.latitude, latLngPoint.longitude)
            list.add(latLng)
        }
        return list
    }

    /**
     * The result is the center of the smallest box around the points, not their average. For
     * example, points (0,0), (0,1), (0,2) and (4,0) give a box center of (2, 1), while their
     * average is (1, 0.75).
     */
    private fun getCenter(list: List<LatLng>): LatLng? {
        val builder = LatLngBounds.Builder()
        for (latLng in list) {
            builder.include(latLng)
        }
        return builder.build().center
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only results for the request made in refreshPermissionState are handled here; other
        // codes go to the base class.
        if (requestCode == SpeedTestDeviceCheckFragment.REQUEST_CODE) {
            // permissions and grantResults are parallel arrays, so index i pairs each permission
            // name with its result.
            for (i in permissions.indices) {
                when (permissions[i]) {
                    Manifest.permission.ACCESS_FINE_LOCATION -> {
                        // locationPermission mirrors the fine-location grant result; updates start only
                        // on a grant.
                        binding.setLocationPermission(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) locationClient?.requestLocationUpdates(
                            locationRequest,
                            locationCallback,
                            Looper.getMainLooper()
                        )
                        updateActionButtonText()
                    }
                    Manifest.permission.READ_PHONE_STATE -> {
                        // phoneStatePermission mirrors the phone-state grant result.
                        binding.setPhoneStatePermission(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        updateActionButtonText()
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * isRequest chooses whether missing permissions are asked for. Setup and the recheck button
     * pass true; onResume passes false, so returning from a dialog or a settings screen does not
     * prompt again.
     */
    private fun refreshPermissionState(isRequest: Boolean = true) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when both
        // permissions are granted. One denial gives -1 and two give -2.
        var permissionResultSum = 0

        permissionResultSum += ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        permissionResultSum += ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_PHONE_STATE
        )

        if (permissionResultSum != PackageManager.PERMISSION_GRANTED && isRequest) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.READ_PHONE_STATE
                )
            ) {
                // Show an explanation to the user.
                Snackbar.make(
                    requireActivity().findViewById(android.R.id.content),
                    getString(R.string.permissions_rationale),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(
                        getString(R.string.cont),
                        PermissionRequestClickListener(this)
                    )
                    .show()
            } else {
                // No explanation needed. Request the permission directly.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE
                    ),
                    SpeedTestDeviceCheckFragment.REQUEST_CODE
                )
            }
        }

        // the ACCESS_FINE_LOCATION permission must be granted
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The location flag and updates follow the current grant. Because onPause removes
            // updates, each resume with the grant in place requests them again.
            binding.setLocationPermission(true)
            locationClient?.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        }

        // the READ_PHONE_STATE permission must be granted
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // networkTechnology is updated only while phone state is granted; otherwise it keeps
            // the value it already had.
            binding.setPhoneStatePermission(true)
            // networkTechnology needs both the current network technology to match the test's technology
            // and mobile data to be on.
            binding.setNetworkTechnology(
                speedTestHelper.matchesTechnology(
                    requireContext(),
                    speedTest?.technology
                ) && speedTestHelper.isMobileDataEnabled(requireContext())
            )
        }

        // wifi is true only while Wi-Fi is off.
        binding.setWifi(speedTestHelper.isWifiEnabled(requireContext()).not())
        // Location services and network availability are read on every refresh, whatever the
        // permissions.
        binding.setLocation(speedTestHelper.isLocationEnabled(requireContext()))
        binding.setNetwork(speedTestHelper.isNetworkAvailable(requireContext()))

        // The label is refreshed last, so it reflects every flag set above.
        updateActionButtonText()
    }

    /**
     * The button label is the only visible sign of whether a click on actionB will queue the test
     * or run a recheck.
     */
    private fun updateActionButtonText() {
        if (binding.location &&
            binding.locationPermission &&
            binding.myLocation &&
            binding.networkTechnology &&
            binding.network &&
            binding.phoneStatePermission &&
            binding.wifi
        ) {
            binding.saveB.setText(getString(R.string.action_start))
        } else {
            binding.saveB.setText(getString(R.string.action_recheck))
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming re-reads the state after the user returns from a settings screen opened in
        // onClick, and restarts location updates if fine location is granted.
        refreshPermissionState(isRequest = false)
    }

    override fun onPause() {
        super.onPause()
        // Updates are removed while the fragment is paused, which pairs with the request made
        // again on resume.
        locationClient?.removeLocationUpdates(locationCallback)
    }

    override fun onDestroy() {
        // Dropping these references lets the client and the callback, which captures this fragment
        // and its binding, be released with the fragment.
        locationClient = null
        locationCallback = null
        super.onDestroy()
    }
}
