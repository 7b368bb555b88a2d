/*
 * A Robolectric runner that brings up the app in the order Android uses. Through the injector it
 * binds its own test environment. That environment installs the manifest's content providers
 * before the application is created and, through its own instrumentation, sets the process name to
 * the package just before the application's onCreate.
 */
package gr.selmetix.mobilebroadband

import android.app.Application
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.android.internal.RoboMonitoringInstrumentation
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import javax.inject.Named

/**
 * Robolectric starting the app as Android does, which the SDK's jobs need: the manifest's content
 * providers are created before the app (androidx.startup's InitializationProvider initialises
 * WorkManager), and the app's process name is its package (WorkManager runs work only in that process).
 * Robolectric leaves the first off and, from API 28, the process name null.
 */
class AppStartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass,
    // An injector per class is a sandbox per class: MB's start sets process-wide statics (the SDK's, Picasso's singleton).
    defaultInjector().bind(TestEnvironmentSpec::class.java, TestEnvironmentSpec(Environment::class.java)).build()) {

    /**
     * Built by the injector with the named runtime and compile SDKs, the shadow providers and the
     * plugins, all passed unchanged to AndroidTestEnvironment.
     */
    class Environment(@Named("runtimeSdk") runtimeSdk: Sdk, @Named("compileSdk") compileSdk: Sdk,
                      shadowProviders: Array<ShadowProvider>, plugins: Array<TestEnvironmentLifecyclePlugin>) :
        AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, plugins) {
        init {
            // Without this, the startup provider never runs and WorkManager is not initialised
            // when MB starts.
            setInstallContentProviders(true)
        }

        override fun pickInstrumentation() = object : RoboMonitoringInstrumentation() {
            override fun callApplicationOnCreate(app: Application) {
                // Must come before the super call, since the application's onCreate runs inside it
                // and WorkManager checks the process name there.
                app.applicationInfo.processName = app.packageName
                super.callApplicationOnCreate(app)
            }
        }
    }
}
