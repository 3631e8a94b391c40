/*
 * Checks what happens when the app starts. The application schedules its unique work and an alarm,
 * registers for unlock broadcasts and sets up the native module's helper. The main activity shows
 * a React root view in the app theme and suspends blocked apps. The policy-compliance activity
 * answers with the intent it was started with.
 */
package com.brivevia.limit

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.view.ViewGroup
import androidx.work.WorkManager
import com.brivevia.limit.limitnative.LimitNativeModuleHelper
import com.facebook.react.ReactRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {
    @Test
    fun applicationSchedulesWorkAndAlarmAndRegistersUnlockReceiver() {
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("logHello").get().size)
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
        assertTrue(shadowOf(app).hasReceiverForIntent(Intent(Intent.ACTION_USER_PRESENT)))
        assertNotNull(LimitNativeModuleHelper.devicePolicyManagerUtils)
    }

    @Test
    fun mainActivityShowsReactRootAndSuspendsBlockedApps() {
        makeOwner()
        install("app.blocked")
        // Set before the activity starts, so the test server reports this package as blocked when
        // the app asks.
        blocked = setOf("app.blocked")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.style.AppTheme, shadowOf(activity).callGetThemeResId())
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ReactRootView)
        // Suspension is done by background work, so the test polls instead of checking once.
        await("blocked app suspended") { suspended("app.blocked") }
    }

    @Test
    fun adminPolicyComplianceReturnsItsIntent() {
        val intent = Intent("android.app.action.ADMIN_POLICY_COMPLIANCE").putExtra("extra", 1)
        val activity = Robolectric.buildActivity(AdminPolicyComplianceActivity::class.java, intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1, shadowOf(activity).resultIntent.getIntExtra("extra", 0))
        assertTrue(activity.isFinishing)
    }
}
