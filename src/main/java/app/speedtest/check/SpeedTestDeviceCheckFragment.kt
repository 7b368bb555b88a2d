/*
 * Runs a set of checks before a speed test and starts the test only once every check passes. Seven
 * flags on the binding hold the results: location services, fine location access, being near the
 * test area, a matching network technology, mobile data, phone-state access, and not being on
 * Wi-Fi. checkPermissions refreshes these flags when the view is created, on resume and after a
 * failed start, while the permission result handler and the location callback each set single
 * flags. updateSaveButton relabels the action button from the flags, and onClick enqueues the test
 * worker when all of them hold.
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
import app.core.helper.LocationCallbackWrapper
import app.core.helper.SpeedTestHelper
import app.dialog.ActionDialogFragment
import app.ui.binding.PreferencesBinding
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.snackbar.Snackbar
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.SpeedTest
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.BaseActivity
import gr.selmetix.mobilebroadband.work.SpeedTestWorker

class SpeedTestDeviceCheckFragment : LoadingFragment(), View.OnClickListener {
    /**
     * Read from the arguments; its technology feeds the subtitle and the network check, and its
     * coordinates define the area the device must be near.
     */
    var speedTest: SpeedTest? = null

    lateinit var binding: PreferencesBinding

    /**
     * Int.MIN_VALUE marks a position that was not supplied; loadArguments throws while it keeps
     * that value.
     */
    var position = Int.MIN_VALUE

    /**
     * The client, request and callback are built in onViewCreated and cleared in onDestroy;
     * several methods dereference the request and callback with !!, so they need onViewCreated to
     * have finished.
     */
    var locationClient: FusedLocationProviderClient? = null
    var locationRequest: LocationRequest? = null
    var locationCallback: LocationCallbackWrapper? = null

    lateinit var speedTestHelper: SpeedTestHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = PreferencesBinding.inflate(inflater, container, false)
        // Routes clicks from the bound views to onClick, which tells them apart by tag or id.
        binding.setClickListener(this)

        binding.toolbarL.toolbar.setNavigationIcon(R.drawable.btn_back)
        binding.toolbarL.toolbar.setNavigationOnClickListener {
            parentFragmentManager.popBackStack()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Clears these in onDestroy, which runs after onPause, so onPause has already removed the
        // location updates.
        locationClient = null
        locationCallback = null
        super.onDestroy()
    }


    override fun onPause() {
        super.onPause()
        // Stops updates while the screen is not in the foreground; onResume restarts them through
        // checkPermissions.
        locationClient?.removeLocationUpdates(locationCallback!!)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Handles only the code used by this fragment and by PermissionRequestClickListener; any
        // other code goes to the superclass.
        if (requestCode == REQUEST_CODE) {
            // permissions and grantResults share indices, so index i pairs each permission with
            // its own answer.
            for (i in permissions.indices) {
                when (permissions[i]) {
                    Manifest.permission.ACCESS_FINE_LOCATION -> {
                        // locationPermission is set, and location updates start, only when fine location
                        // was granted.
                        binding.setLocationPermission(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) locationClient?.requestLocationUpdates(
                            locationRequest!!, locationCallback!!,
                            Looper.getMainLooper()
                        )
                        updateSaveButton()
                    }
                    Manifest.permission.READ_PHONE_STATE -> {
                        // Phone-state access alone sets phoneStatePermission. networkTechnology is only recomputed by
                        // checkPermissions.
                        binding.setPhoneStatePermission(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        updateSaveButton()
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes false so returning from the settings screens refreshes every flag without
        // prompting again.
        checkPermissions(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadArguments throws when the test or position is missing; the catch then ends setup at
        // that point, and the location objects stay null.
        try {
            speedTestHelper = SpeedTestHelper()
            loadArguments()

            binding.setClickListener(this)

            // Shows "-" when the test has no technology.
            binding.setSubtitle(speedTest?.technology ?: "-")

            locationClient = LocationServices.getFusedLocationProviderClient(requireContext())

            locationClient?.lastLocation?.addOnSuccessListener {
            }
            locationRequest = LocationRequest.create()
            locationRequest?.apply {
                // Times are in milliseconds, so this asks for a fix about every 10 s and accepts
                // one as often as every 5 s.
                interval = 10000
                fastestInterval = 5000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }

            // The same wrapper instance is passed to both request and remove calls, so each
            // removal matches its registration.
            locationCallback = LocationCallbackWrapper(NearbyLocationCallback())
            // Has to come after the request and callback above, because checkPermissions
            // dereferences both with !!.
            checkPermissions(true)
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Shared with PermissionRequestClickListener so its requests reach
         * onRequestPermissionsResult here.
         */
        const val REQUEST_CODE = 123

        const val DEFAULT_VALUE = 0
    }

    override fun onCleanup() {
    }

    /**
     * Reads the test, stored under its class's canonical name, and an int under "position". A
     * bundle that holds only the test leaves position at Int.MIN_VALUE, so the method throws.
     */
    fun loadArguments() {
        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey(SpeedTest::class.java.canonicalName))
                speedTest =
                    bundle.getSerializable(SpeedTest::class.java.canonicalName) as SpeedTest
            if (bundle.containsKey("position"))
                position = bundle.getInt("position")
        }

        if (speedTest == null || position == Int.MIN_VALUE) {
            throw NullPointerException()
        }
    }

    override fun onClick(v: View?) {
        // Both permission rows open this app's details page in system settings, where access can
        // be changed after it has been denied.
        if (v?.tag == "locationPermission" || v?.tag == "phoneStatePermission") {
            // Build intent that displays the App settings screen.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            startActivity(intent)
            return
        }

        if (v?.tag == "location") {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            return
        }

        if (v?.tag == "wifi" || v?.tag == "network") {
            startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            return
        }

        // The action button starts the test only when all seven flags hold; otherwise it checks
        // again and may prompt the user.
        if (v?.id == R.id.actionB) {

            if (binding.location && binding.locationPermission && binding.myLocation &&
                binding.networkTechnology && binding.network && binding.phoneStatePermission && binding.wifi
            ) {
                // The user name passes through as null when there is no current user.
                SpeedTestWorker.enqueue(
                    requireContext(),
                    speedTest!!,
                    position,
                    WApplication.currentUser?.userName
                )

                // ACTION POPUP
                requireActivity()?.let {
                    val extras = Bundle()
                    extras.putInt("EXTRA_TYPE", 26)
                    val dialog = ActionDialogFragment()
                    dialog.setStyle(
                        DialogFragment.STYLE_NO_TITLE,
                        R.style.DialogStyle
                    )
                    dialog.arguments = extras
                    // Requires the host activity to be a BaseActivity; any other type fails at
                    // this cast.
                    val transaction = (it as BaseActivity).supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                    // Uses fade animations for showing the dialog and for returning from it.
                    dialog.show(transaction, ActionDialogFragment::class.java.canonicalName)
                }
            } else {
                checkPermissions(true)
            }

        }
    }

    /**
     * Uses the same seven conditions as onClick, so the label shows start exactly when pressing
     * the button would start the test.
     */
    fun updateSaveButton() {
        if (binding.location && binding.locationPermission && binding.myLocation &&
            binding.networkTechnology && binding.network && binding.phoneStatePermission && binding.wifi
        ) {
            binding.saveB.setText(
                getString(R.string.action_start)
            )
        } else {
            binding.saveB.setText(
                getString(R.string.action_recheck)
            )
        }
    }

    /**
     * Prompts for any missing permission when showRationale is true, then refreshes the flags from
     * the current device state and updates the button label.
     */
    fun checkPermissions(showRationale: Boolean) {
        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only when
        // both permissions are granted. For example, 0 + -1 = -1 still leads to a prompt.
        if ((ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) +
                    ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_PHONE_STATE)) !=
            PackageManager.PERMISSION_GRANTED && showRationale
        ) {
            // When the system says an explanation is due for either permission, an indefinite
            // snackbar stays on screen until its action is used or it is dismissed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.READ_PHONE_STATE)
            ) {
                Snackbar.make(
                    requireActivity().findViewById(android.R.id.content),
                    getString(R.string.permissions_rationale),
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(
                    getString(R.string.cont),
                    LocationPermissionClickListener(this@SpeedTestDeviceCheckFragment)
                ).show()
            } else {
                // The answer arrives asynchronously in onRequestPermissionsResult, so the checks
                // below still see the state from before the user replies.
                requestPermissions(
                    arrayOf(
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.READ_PHONE_STATE
                    ), REQUEST_CODE
                )
            }
        }

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // This method only sets the permission flags to true; false comes from
            // onRequestPermissionsResult.
            binding.setLocationPermission(true)
            // Registers the updates again on each call that finds access granted, for example on
            // every resume.
            locationClient?.requestLocationUpdates(
                locationRequest!!, locationCallback!!,
                Looper.getMainLooper()
            )
        }

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            binding.setPhoneStatePermission(true)
            // Only evaluated after phone-state access is granted; otherwise networkTechnology keeps its
            // previous value.
            binding.setNetworkTechnology(
                speedTestHelper.matchesTechnology(requireContext(), speedTest?.technology) &&
                        speedTestHelper.isNetworkConnected(requireContext())
            )
        }
        // wifi is true only when the device is not on Wi-Fi.
        binding.setWifi(speedTestHelper.isWifiConnected(requireContext()).not())
        // Location services and mobile data must both be on. Unlike the network technology, these
        // flags are recomputed on every call.
        binding.setLocation(speedTestHelper.isLocationEnabled(requireContext()))
        binding.setNetwork(speedTestHelper.isMobileDataEnabled(requireContext()))
        updateSaveButton()
    }

    // Marks the location check as passed once the device is within 100 m of the test area's center
    private inner class NearbyLocationCallback : LocationCallback() {
        /**
         * Checks each location in the batch against the center of the test area.
         */
        override fun onLocationResult(result: LocationResult) {
            if (result != null) {
                for (location in result.locations) {

                    // Requires the test to be loaded; the callback is only registered after
                    // loadArguments succeeds.
                    val coordinates = speedTest!!.coordinates
                    // A test area without points has no center, so the location check stays open.
                    if (!coordinates.isNullOrEmpty()) {
                        val points = coordinates.map {
                            LatLng(
                                it.latitude,
                                it.longitude
                            )
                        }.toList()
                        // The center is the midpoint of the bounding box, not the average of the
                        // points. For example, latitudes 0, 0.5 and 2 give a center latitude of 1.
                        val builder = LatLngBounds.Builder()
                        for (i in points.indices) {
                            builder.include(points[i])
                        }
                        // build() throws when no point was included; the list above has at
                        // least one.
                        val bounds = builder.build()
                        bounds.center?.let {
                            val loc = Location("gps")
                            loc.latitude = it.latitude
                            loc.longitude = it.longitude
                            // distanceTo measures in metres. The first fix within 100 m sets the
                            // flag, stops further updates and relabels the button.
                            if (location.distanceTo(loc) < 100) {
                                binding.setMyLocation(true);
                                locationClient?.removeLocationUpdates(locationCallback!!)
                                updateSaveButton()
                            }
                        }
                    }
                }
            }
        }
    }
}
