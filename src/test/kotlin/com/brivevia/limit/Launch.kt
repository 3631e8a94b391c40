package com.brivevia.limit

import android.app.ApplicationPackageManager
import android.app.AlarmManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.reactnativecommunity.asyncstorage.next.Entry
import com.reactnativecommunity.asyncstorage.next.StorageModule
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Not a test: the host that start.sh runs. Robolectric stands for Android: it makes the app device
 * owner with the packages of -Dpackages installed, writes what JavaScript writes (the API at
 * -Dapi.url), starts the app as Android does, lets a minute pass and unlocks the screen.
 */
@RunWith(AppTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(instrumentedPackages = ["com.facebook.react.soloader"], shadows = [OwnerShadow::class])
class Launch {
    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val packages = System.getProperty("packages").split(" ").filter { it.isNotBlank() }
        startReactHost()
        // Before the application exists: Robolectric keeps device owner and packages process-wide.
        val admin = ComponentName("com.brivevia.limit", DeviceOwnerReceiver::class.java.name)
        shadowOf(Shadow.newInstanceOf(DevicePolicyManager::class.java)).setDeviceOwner(admin)
        packages.forEach { installPackage(Shadow.newInstanceOf(ApplicationPackageManager::class.java), it) }

        val app = RuntimeEnvironment.getApplication()
        val dpm = app.getSystemService(DevicePolicyManager::class.java)
        val env = """{"EXPO_PUBLIC_CLERK_PUBLISHABLE_KEY":"local","EXPO_PUBLIC_API_URL":"${System.getProperty("api.url")}"}"""
        runBlocking { StorageModule.getStorageInstance(app).setValues(listOf(Entry("expo-env", env))) }
        JavaScriptSide(app).limitNative.callSync("setSecureKeyValue", arrayOf("limit-auth-token", "local-token"))

        Robolectric.buildActivity(MainActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMinutes(1))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.peekNextScheduledAlarm()?.let { alarms.fireAlarm(it) }
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        repeat(40) {
            looper.idle()
            Thread.sleep(100)
        }

        println("Suspended packages:")
        packages.forEach { println("  $it: ${if (dpm.isPackageSuspended(admin, it)) "suspended" else "not suspended"}") }
    }
}
