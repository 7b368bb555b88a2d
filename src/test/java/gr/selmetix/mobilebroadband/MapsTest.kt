/*
 * Opens the stores and coverage maps through their deep links on either Google's or Huawei's map
 * library. The device position comes from mb.device.lat and mb.device.lng, and the services from
 * mb.device.gms or mb.device.hms. open builds MainActivity, optionally grants location and logs
 * in, then hands it the link as a new intent; screen waits for the fragment's view. Every test
 * gets its own Backend, and stop clears the properties and process-wide singletons so the next app
 * start is fresh. The GoogleServicesDevice shadow makes Google's check follow the property.
 */
package gr.selmetix.mobilebroadband

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.deeplink.DeepLinkRouter
import app.speedtest.check.HuaweiMapFragment
import app.speedtest.check.MapFragment
import app.viewmodel.SessionViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.squareup.picasso.Picasso
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.mobilebroadband.activity.MainActivity
import gr.selmetix.mobilebroadband.fragment.SpeedMapFragment
import gr.selmetix.mobilebroadband.fragment.SpeedMapHMSFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.Locale
import stubs.servers.Backend

/**
 * Jobs 31 and 32: the stores and coverage maps, opened by their deep links from the app's start,
 * on a device with Google's services and on one with Huawei's, at the position 37.98, 23.73
 * (central Athens) against the stand-in backend.
 */
@RunWith(AppStartRunner::class)
@Config(shadows = [GoogleServicesDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class MapsTest {

    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * The application of the current test's start, read on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = Backend()
        val url = "http://127.0.0.1:" + backend.start(0)
        System.setProperty("mb.api.url", url)
        System.setProperty("mb.config.url", url)
        // The default position, 37.98, 23.73; one test overrides it before opening.
        System.setProperty("mb.device.lat", "37.98")
        System.setProperty("mb.device.lng", "23.73")
    }

    @After
    fun stop() {
        backend.stop()
        // Clears both services flags, whichever one open set, with the position.
        listOf("mb.device.gms", "mb.device.hms", "mb.device.lat", "mb.device.lng").forEach { System.clearProperty(it) }
        // Picasso allows one singleton, so the private field is emptied by reflection for the next
        // start to set it again.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        WDatabase.INSTANCE?.close()
        // The database is closed and dropped so the next start opens a new one.
        WDatabase.INSTANCE = null
        WApplication.currentUser = null
    }

    /**
     * Idles the main looper before each attempt and returns the first non-null value; after 15
     * seconds check throws "timed out".
     */
    private fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** The app started on a device with Google's (or else Huawei's) services, opening the link. */
    private fun open(link: Uri, google: Boolean, grantLocation: Boolean = true, login: Boolean = false): FragmentActivity {
        // Set before the activity is built, so the first services check already sees it.
        System.setProperty(if (google) "mb.device.gms" else "mb.device.hms", "true")
        // Without the grant, the map must ask for location, which one test relies on.
        if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        if (login) {
            SessionViewModel().login("maria", "secret1")
            await { WApplication.currentUser?.userToken }
        }
        // newIntent hands the link to the running activity as a new intent, as a tapped link
        // would.
        return controller.newIntent(Intent(Intent.ACTION_VIEW, link)).get()
    }

    private inline fun <reified F : Fragment> FragmentActivity.screen(): F =
        await { supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.takeIf { it.view != null } }

    /**
     * Throws if the view has no TextView with that id.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun storesMapShowsTheNearestStoresAndAStoresPanel() {
        val fragment = open(DeepLinkRouter.storesUri, google = true).screen<MapFragment>()
        val map = fragment.requireView().findViewById<com.google.android.gms.maps.MapView>(R.id.mapView).map
        // Waits for all three stores' markers, which arrive after the stores request.
        await { map.markers.takeIf { it.size == 3 } }
        // Markers come nearest first, each snippet being the store's address and area.
        assertEquals(listOf("Ermou 2, Syntagma", "Iroon Polytechniou 40, Piraeus", "Kassaveti 5, Kifisia"),
            map.markers.map { it.options.snippet })
        map.tapMarker(map.markers[0])
        val panel = fragment.requireView().findViewById<View>(R.id.informationL)!!
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("Ermou 2, 10563, Syntagma", text(panel, R.id.addressTV))
        // 631 metres from the position; short distances use the meter unit, and the far store
        // below shows 12.6 with the km unit.
        assertEquals("631" + fragment.getString(R.string.meter), text(panel, R.id.distanceTV))
        // Tapping the third marker's info window refills the same panel with that store.
        map.tapInfoWindow(map.markers[2])
        assertEquals("12.6" + fragment.getString(R.string.km), text(panel, R.id.distanceTV))
        panel.findViewById<View>(R.id.callB)!!.performClick()
        // The call button starts a tel: URI with the store's number.
        assertEquals(Uri.parse("tel:2100000002"), shadowOf(fragment.requireActivity()).nextStartedActivity.data)
    }

    @Test
    fun huaweiStoresMapShowsTheNearestStoresAndAStoresPanel() {
        val fragment = open(DeepLinkRouter.storesUri, google = false).screen<HuaweiMapFragment>()
        val map = fragment.requireView().findViewById<com.huawei.hms.maps.MapView>(R.id.mapV).map
        await { map.markers.takeIf { it.size == 3 } }
        assertEquals("Ermou 2, Syntagma", map.markers[0].options.snippet)
        map.tapMarker(map.markers[0])
        val panel = fragment.requireView().findViewById<View>(R.id.lStores)!!
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("631" + fragment.getString(R.string.meter), text(panel, R.id.distanceTV))
    }

    @Test
    fun aRefusedLocationPermissionShowsTheBannerThatOpensTheSettings() {
        val activity = open(DeepLinkRouter.storesUri, google = true, grantLocation = false)
        val fragment = activity.screen<MapFragment>()
        // Waits until the fragment has asked for location, then answers that request with a
        // refusal.
        val request = await { shadowOf(activity).lastRequestedPermission }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val banner = fragment.requireView().findViewById<TextView>(R.id.informationTV)
        assertEquals(app.getString(R.string.information_location_permission), banner.text.toString())
        banner.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Granted there: back from the settings, the map follows the device and shows its stores.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A pause, stop, restart and resume, as when coming back from the settings screen.
        controller.pause().stop().restart().start().resume()
        val map = fragment.requireView().findViewById<com.google.android.gms.maps.MapView>(R.id.mapView).map
        await { map.markers.takeIf { it.size == 3 } }
    }

    @Test
    fun coverageMapShowsTheAreaAndTechnologiesOfThePosition() {
        val fragment = open(DeepLinkRouter.speedMapsUri, google = true, login = true).screen<SpeedMapFragment>()
        val map = fragment.requireView().findViewById<com.google.android.gms.maps.MapView>(R.id.mapV).map
        val area = await { map.polygons.firstOrNull() }
        // A 0.01-degree square around 37.98, 23.73, i.e. ±0.005 on each axis; Locale.ROOT keeps
        // the decimal point a dot whatever the default locale.
        assertEquals(listOf("37.975,23.725", "37.975,23.735", "37.985,23.735", "37.985,23.725"),
            area.points.map { String.format(Locale.ROOT, "%.3f,%.3f", it.latitude, it.longitude) })
        val technologies = fragment.binding.bs.radioGroup
        // Technologies are listed in the order 5G, 4G, 3G.
        assertEquals(listOf("5G", "4G", "3G"), (0 until technologies.childCount).map { (technologies.getChildAt(it) as TextView).text })
        assertEquals("https://www.operator.example/coverage", fragment.binding.infoBtn.tag)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, fragment.bottomSheet!!.state)
        // RadioGroup.check takes a view id, not an index, and the button with id 2 is the 4G one.
        technologies.check(2)
        assertEquals("4G", fragment.binding.bs.technology!!.technologyName)
    }

    @Test
    fun huaweiCoverageMapShowsTheAreaAndTechnologiesOfThePosition() {
        val fragment = open(DeepLinkRouter.speedMapsUri, google = false, login = true).screen<SpeedMapHMSFragment>()
        val map = fragment.requireView().findViewById<com.huawei.hms.maps.MapView>(R.id.mapV).map
        // The HMS map draws the same area as a four-point polygon.
        assertEquals(4, await { map.polygons.firstOrNull() }.points.size)
        assertEquals(3, (fragment.binding.bs.radioGroup as RadioGroup).childCount)
        // The back button removes the fragment, which the wait checks through isAdded.
        fragment.binding.backBtn.performClick()
        await { fragment.takeIf { !it.isAdded } }
    }

    @Test
    fun coverageMapsOfAPositionOutOfEveryTechnologysRangeListNone() {
        // A position outside the range of every technology.
        System.setProperty("mb.device.lat", "35.34")
        System.setProperty("mb.device.lng", "25.13")
        // The speeds arrive through a coroutine, which hands a crash of the screen to the thread.
        val crashes = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Collects crashes instead of letting them end the test, so the assertion after finally
        // can report them.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val fragment = open(DeepLinkRouter.speedMapsUri, google = true, login = true).screen<SpeedMapFragment>()
            // infoBtn's tag is set once the speeds answer has been handled, so it marks the point
            // to check.
            await { fragment.binding.infoBtn.tag }
            assertEquals(0, fragment.binding.bs.radioGroup.childCount)
            // Clears the Google flag so that the second open sets only the Huawei one.
            System.clearProperty("mb.device.gms")
            val huawei = open(DeepLinkRouter.speedMapsUri, google = false, login = true).screen<SpeedMapHMSFragment>()
            await { huawei.binding.infoBtn.tag }
            assertEquals(0, (huawei.binding.bs.radioGroup as RadioGroup).childCount)
        } finally {
            // The original handler comes back even if an assertion fails.
            thread.uncaughtExceptionHandler = handler
        }
        // Any crash from either screen fails the test here.
        assertEquals(listOf<Throwable>(), crashes)
    }
}
