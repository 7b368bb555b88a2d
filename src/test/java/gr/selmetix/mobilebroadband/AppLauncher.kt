/*
 * Launches the app for a look rather than a check. Servers start before the app class exists, then
 * the test builds MainActivity, prints the visible texts of the view tree and draws the window
 * into a PNG. The order matters because MB's start reads the system properties. The native
 * graphics mode and the fixed 360x640dp xhdpi screen give a real, sized drawing.
 */
package gr.selmetix.mobilebroadband

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.util.AppUtils
import co.syvitro.opal.sdk.OpalTestSupport
import gr.selmetix.mobilebroadband.activity.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.servers.Backend
import java.io.File

/**
 * Starts the app as its host would (`mvn -B test -Dtest=AppLauncher`): the stand-in servers on
 * 127.0.0.1, the settings, then MB and MainActivity from the manifest; prints the texts on the screen
 * and writes target/screenshots/main.png. Settings: -Dmb.language=1|2 (Greek, English),
 * -Dmb.device.hms=true (the device has Huawei's services).
 */
@RunWith(AppStartRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    companion object {
        /** The servers and their addresses, before the app starts. */
        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Both properties point at the same Backend, which answers API and configuration
            // requests alike.
            val backend = "http://127.0.0.1:" + Backend().start(0)
            System.setProperty("mb.api.url", backend)
            System.setProperty("mb.config.url", backend)
            OpalTestSupport.startServer()
        }
    }

    @Test
    fun launch() {
        val app = ApplicationProvider.getApplicationContext<MB>()
        // Saved before the activity is built, so the screen is created with that language already
        // stored.
        System.getProperty("mb.language")?.let { AppUtils.saveLanguage(app, it) }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the posted layout and loading work before the views are measured and drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Application: " + app.javaClass.name + "\nActivity:    " + activity.javaClass.name)
        printTexts(root)
        // Uses the decor view's laid-out size; a width or height of 0 would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates target/screenshots on the first run and does nothing once it exists.
        val file = File("target/screenshots/main.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot:  " + file.absolutePath)
    }

    private fun printTexts(view: View) {
        // Returns at views that are hidden or wholly off screen, skipping their entire subtrees.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.javaClass.simpleName + " \"" + view.text + "\"")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
