/*
 * Covers the device-owner lifecycle. Enabling the admin receiver applies user restrictions.
 * RemoveDeviceOwner undoes suspensions and restrictions before giving up ownership. ApkUpgrader
 * installs apps from the version list only while the app is device owner. The upgrade test follows
 * installs through PackageInstaller session callbacks and through the requests the mock server
 * recorded.
 */
package com.brivevia.limit

import android.app.Application
import android.app.admin.DeviceAdminReceiver
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.UserManager
import com.brivevia.limit.limitnative.DevicePolicyManagerUtils
import com.brivevia.limit.limitnative.RemoveDeviceOwner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class DeviceOwnerTest : AppTest() {
    private val restrictions get() = app.getSystemService(UserManager::class.java).userRestrictions

    @Test
    fun enablingTheAdminLocksTheDeviceDown() {
        makeOwner()
        // Setting the component routes the broadcast to DeviceOwnerReceiver.onEnabled, which calls
        // lockDownDevice.
        app.sendBroadcast(Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin))
        // Only DISALLOW_SAFE_BOOT is polled; once it is set, the other three restrictions are
        // asserted directly.
        await("lockdown") { restrictions.getBoolean(UserManager.DISALLOW_SAFE_BOOT) }
        for (r in listOf(UserManager.DISALLOW_CONFIG_DATE_TIME, UserManager.DISALLOW_DEBUGGING_FEATURES, UserManager.DISALLOW_USER_SWITCH)) {
            assertTrue(r, restrictions.getBoolean(r))
        }
    }

    @Test
    fun removeDeviceOwnerUnsuspendsUnlocksAndGivesUpOwnership() {
        makeOwner()
        install("app.blocked")
        // Factory reset is locked as well, so every restriction has to be undone for the check
        // that none remains true.
        DevicePolicyManagerUtils(app).apply { lockDownDevice(); lockFactoryReset() }
        dpm.setPackagesSuspended(admin, arrayOf("app.blocked"), true)
        RemoveDeviceOwner(app).removeDeviceOwner()
        assertFalse(dpm.isDeviceOwnerApp(app.packageName))
        assertTrue(restrictions.keySet().filter { restrictions.getBoolean(it) }.isEmpty())
        assertFalse(app.packageManager.isPackageSuspended("app.blocked"))
    }

    // A plain application, so that no upgrade check of its start runs beside this one.
    @Test
    @Config(application = Application::class)
    fun upgradeInstallsMissingAndOlderAppsOnlyAsDeviceOwner() {
        install("org.mozilla.limit", "app.current")
        shadowOf(app.packageManager).getInternalMutablePackageInfo("org.mozilla.limit").longVersionCode = 6
        shadowOf(app.packageManager).getInternalMutablePackageInfo("app.current").longVersionCode = 3
        // A stored "beta" adds ?env=beta to the version request, as the expected paths below show.
        store("appVersionsEnv", "\"beta\"")
        // org.mozilla.limit is installed at 6 and listed at 7, so it is upgraded. app.current is
        // at 3 and listed at 3, so it is skipped. app.missing is not installed and listed at 1, so
        // it is installed. Only the two APKs needed are served.
        appVersions = listOf("org.mozilla.limit" to 7, "app.current" to 3, "app.missing" to 1)
            .joinToString(",", "[", "]") { (p, v) -> """{"package":"$p","versionCode":$v,"url":"${url("/$p.apk")}"}""" }
        apks["/org.mozilla.limit.apk"] = byteArrayOf(1, 2, 3)
        apks["/app.missing.apk"] = byteArrayOf(4, 5)
        val installer = app.packageManager.packageInstaller
        val installed = mutableListOf<String>()
        installer.registerSessionCallback(object : PackageInstaller.SessionCallback() {
            // onCreated records the package of each session, and onFinished adds "done" for a
            // successful commit, so the awaited set holds both packages and "done".
            override fun onCreated(id: Int) { installed += installer.getSessionInfo(id)!!.appPackageName!! }
            override fun onBadgingChanged(id: Int) {}
            override fun onActiveChanged(id: Int, active: Boolean) {}
            override fun onProgressChanged(id: Int, progress: Float) {}
            override fun onFinished(id: Int, success: Boolean) { if (success) installed += "done" }
        })

        makeOwner()
        val ownerRun = ApkUpgrader(app).upgradeApps()
        // Upgrade checks that earlier tests' application started may run beside this one.
        await("installs of the two apps committed") { installed.toSet() == setOf("org.mozilla.limit", "app.missing", "done") }
        // The older installed app is also uninstalled through a status receiver; the current one
        // is not.
        assertNotNull(shadowOf(installer).getLastUninstalledStatusReceiver("org.mozilla.limit"))
        assertNull(shadowOf(installer).getLastUninstalledStatusReceiver("app.current"))
        // takeRequest is called once per recorded request, so every path the server saw is
        // collected.
        val paths = List(server.requestCount) { server.takeRequest().path }.toSet()
        assertEquals(setOf("/appVersions?env=beta", "/org.mozilla.limit.apk", "/app.missing.apk"), paths)

        // Waiting for the owner run first keeps any late requests from it out of the second count.
        runBlocking { ownerRun.join() }
        dpm.clearDeviceOwnerApp(app.packageName)
        // After ownership is cleared, a second run makes no request at all, so the count stays the
        // same.
        val requests = server.requestCount
        runBlocking { ApkUpgrader(app).upgradeApps().join() }
        assertEquals(requests, server.requestCount)
    }
}
