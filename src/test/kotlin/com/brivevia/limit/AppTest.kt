/*
 * Shared test harness. AppTestRunner installs the manifest's content providers, OwnerShadow lets
 * device ownership be cleared, and AppTest gives each test a MockWebServer that answers the app's
 * API calls. Before each test, startHost sets up React Native for the JVM, starts the server,
 * empties AsyncStorage, and writes the API url and a bearer token. Tests steer the server through
 * blocked, appVersions and apks, and they poll for background results with await.
 */
package com.brivevia.limit

import android.app.Application
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import com.brivevia.limit.limitnative.reactnativecomms.KeyValueContentProviderClient
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.soloader.SoLoader
import com.reactnativecommunity.asyncstorage.next.Entry
import com.reactnativecommunity.asyncstorage.next.StorageModule
import expo.modules.ExpoModulesPackageList
import expo.modules.core.ModuleRegistry
import expo.modules.kotlin.AppContext
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDevicePolicyManager
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import java.lang.reflect.Method

/** Robolectric's runner, starting the manifest's content providers before the application as Android does. */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // The setter is looked up by name and called through reflection. It runs before
        // super.beforeTest so the setting is in place when Robolectric prepares the test
        // environment.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.java).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** Robolectric's device policy, in which giving up device ownership takes effect. */
@Implements(DevicePolicyManager::class)
class OwnerShadow : ShadowDevicePolicyManager() {
    @Implementation
    protected fun clearDeviceOwnerApp(packageName: String) {
        // Clearing the owner makes isDeviceOwnerApp false afterwards, which tests of
        // RemoveDeviceOwner check.
        setDeviceOwner(null)
    }
}

/** React Native's host set up for a JVM; this runs before MainApplication starts. */
fun startReactHost() {
    // Test mode for SoLoader and React Native's test feature flags let React Native classes load
    // on the JVM without loading native libraries.
    SoLoader.setInTestMode()
    ReactNativeFeatureFlagsForTests.setUp()
    // Lets the app's exact alarms be scheduled; RulesTest turns this off to see Schedule.schedule
    // refuse.
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
}

/**
 * Registers an installed package with Robolectric's package manager. Its version code stays 0
 * unless a test sets it, as DeviceOwnerTest does.
 */
fun installPackage(packageManager: PackageManager, name: String) =
    shadowOf(packageManager).installPackage(PackageInfo().apply {
        packageName = name
        applicationInfo = ApplicationInfo().apply { packageName = name }
    })

/** LimitNative as JavaScript reaches it: through Expo's module registry built from ExpoModulesPackageList. */
class JavaScriptSide(app: Application) {
    // The registry holds the React context weakly.
    private val reactContext = BridgeReactContext(app)
    // An Expo AppContext built from the same ExpoModulesPackageList the app uses and an empty
    // ModuleRegistry, so calls go through LimitNative's declared functions as JavaScript's would.
    // The !! fails at once if the module is not registered.
    val limitNative = AppContext(ExpoModulesPackageList(), ModuleRegistry(emptyList(), emptyList()), WeakReference(reactContext))
        .registry.getModuleHolder("LimitNative")!!
}

/**
 * The host's part for the tests: React Native set up for a JVM before MainApplication starts, the
 * app's API served on localhost, what JavaScript writes, device ownership and installed apps.
 */
@RunWith(AppTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(instrumentedPackages = ["com.facebook.react.soloader"], shadows = [OwnerShadow::class])
abstract class AppTest {
    val server = MockWebServer()
    /**
     * Package names the test server reports as blocked when they appear in a request body.
     */
    var blocked = setOf<String>()
    /**
     * JSON array text placed unchanged into the appVersions response.
     */
    var appVersions = "[]"
    /**
     * APK bytes keyed by request path, such as /app.missing.apk.
     */
    val apks = mutableMapOf<String, ByteArray>()

    val app: Application get() = RuntimeEnvironment.getApplication()
    val dpm: DevicePolicyManager get() = app.getSystemService(DevicePolicyManager::class.java)!!
    val admin get() = ComponentName(app, DeviceOwnerReceiver::class.java)

    @Before
    fun startHost() {
        startReactHost()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                // Anything not matched below, including blockedAppsV3 without the right bearer
                // token, gets a 401.
                return when {
                    path == "/blockedAppsV3" && request.getHeader("Authorization") == "Bearer token" -> {
                        val body = request.body.readUtf8()
                        // A package counts as requested when its quoted name appears in the body.
                        // For example, with blocked = {app.blocked, app.bypassed} and a body
                        // naming app.blocked and app.free, the reply is
                        // {"blockedApps":[{"packageName":"app.blocked"}]}.
                        val apps = blocked.filter { body.contains("\"$it\"") }.joinToString(",") { """{"packageName":"$it"}""" }
                        MockResponse().setBody("""{"blockedApps":[$apps]}""")
                    }
                    // Matches with or without a query, so /appVersions?env=beta lands here too.
                    path.startsWith("/appVersions") -> MockResponse().setBody("""{"appVersions":$appVersions}""")
                    path in apks -> MockResponse().setBody(Buffer().write(apks[path]!!))
                    else -> MockResponse().setResponseCode(401)
                }
            }
        }
        server.start()
        // Empties AsyncStorage so that no value from an earlier run carries into this test.
        runBlocking { StorageModule.getStorageInstance(app).clear() }
        store("expo-env", """{"EXPO_PUBLIC_CLERK_PUBLISHABLE_KEY":"key","EXPO_PUBLIC_API_URL":"${url("")}"}""")
        // The value must be "token" to pass the server's Authorization check.
        KeyValueContentProviderClient(app).writeValue("limit-auth-token", "token")
    }

    @After
    fun stopHost() = server.shutdown()

    /**
     * server.url gives the root with a trailing slash. Trimming it lets callers append paths such
     * as /blockedAppsV3 without doubling the slash.
     */
    fun url(path: String) = server.url(path).toString().trimEnd('/')

    fun store(key: String, value: String) =
        runBlocking { StorageModule.getStorageInstance(app).setValues(listOf(Entry(key, value))) }

    fun makeOwner() = shadowOf(dpm).setDeviceOwner(admin)

    fun install(vararg names: String) = names.forEach { installPackage(app.packageManager, it) }

    fun suspended(name: String) = dpm.isPackageSuspended(admin, name)

    /** Runs the main looper until the background work of the app has met the condition. */
    fun await(what: String, condition: () -> Boolean) {
        // Up to 200 rounds with 25 ms sleeps, about 5 seconds plus looper time, before failing.
        // Idling the main looper runs the callbacks that background work posts to it.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("Timed out waiting for $what")
    }

    /**
     * True when any message logged under the tag contains the text.
     */
    fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }
}
