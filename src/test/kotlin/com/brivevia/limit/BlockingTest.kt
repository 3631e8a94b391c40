/*
 * Checks SuspendPackages against the test server. Listed apps are suspended, others are
 * unsuspended, an app with an unexpired bypass is left alone, and the result is cached under
 * blockedApps. A failed API call changes nothing. The package-added broadcast, the alarm set by
 * Schedule and the unlock broadcast each lead to the same evaluation.
 */
package com.brivevia.limit

import android.app.AlarmManager
import android.content.Intent
import com.brivevia.limit.limitnative.SuspendPackages
import com.brivevia.limit.limitnative.reactnativecomms.KeyValueContentProviderClient
import com.reactnativecommunity.asyncstorage.next.StorageModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BlockingTest : AppTest() {
    @Before
    fun device() {
        makeOwner()
        install("app.blocked", "app.free", "app.bypassed")
        // app.bypassed is blocked by the API too, so only its bypass keeps it unsuspended.
        blocked = setOf("app.blocked", "app.bypassed")
    }

    @Test
    fun suspendsListedAppsAndUnsuspendsOthersButRunningBypasses() {
        dpm.setPackagesSuspended(admin, arrayOf("app.free"), true)
        val now = System.currentTimeMillis()
        // The first bypass ends a minute from now and still counts. The second ended a second ago,
        // so app.blocked is suspended anyway.
        store("bypass", """[{"id":"app.bypassed","activatedEndTimeUtc":${now + 60000}},
            {"id":"app.blocked","activatedEndTimeUtc":${now - 1000}}]""")
        SuspendPackages(app).suspendPackages()
        await("blocked app suspended, free app unsuspended") { suspended("app.blocked") && !suspended("app.free") }
        assertFalse(suspended("app.bypassed"))
        val cached = runBlocking { StorageModule.getStorageInstance(app).getValues(listOf("blockedApps")) }
        assertTrue(cached.single().value!!.contains("app.blocked"))
    }

    @Test
    fun apiErrorLeavesSuspensionsAsTheyAre() {
        dpm.setPackagesSuspended(admin, arrayOf("app.free"), true)
        // Without the token the server answers 401, and the evaluation logs null instead of a
        // list.
        KeyValueContentProviderClient(app).deleteValue("limit-auth-token")
        SuspendPackages(app).suspendPackages()
        await("evaluation") { logged("suspend packages", "Evaluated packages: null") }
        assertTrue(suspended("app.free"))
        assertFalse(suspended("app.blocked"))
    }

    @Test
    fun packageAddedSuspendsBlockedApps() {
        // Robolectric registers manifest receivers by their actions alone: the intent carries no data.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED))
        await("blocked app suspended") { suspended("app.blocked") }
    }

    @Test
    fun alarmSuspendsBlockedApps() {
        assertTrue(Schedule.schedule(2, System.currentTimeMillis() + 1000))
        // Sending the alarm's PendingIntent has the same effect as the alarm going off, and it
        // reaches AlarmReceiver.
        shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.operation!!.send()
        await("blocked app suspended") { suspended("app.blocked") }
    }

    @Test
    fun unlockSuspendsBlockedApps() {
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        await("blocked app suspended") { suspended("app.blocked") }
    }
}
