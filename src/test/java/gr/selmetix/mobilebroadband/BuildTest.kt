/*
 * Checks that the build's resources and merged manifest reach Robolectric. It uses a plain
 * Application, so MB's start, with its servers and SDK, does not run.
 */
package gr.selmetix.mobilebroadband

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The resource apk and merged manifest that the build hands to Robolectric. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuildTest {
    @Test
    fun appResourcesAndManifestLoad() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // R.string.app_name resolving at all shows the resource apk was loaded.
        assertEquals("Mobile Broadband", context.getString(R.string.app_name))
        assertEquals("gr.selmetix.mobilebroadband", context.packageName)
    }
}
