package com.brivevia.limit

import android.app.AlarmManager
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.brivevia.limit.limitnative.LimitNativeModuleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {
    @Test
    fun startSchedulesWorkAndAlarmAndRegistersUnlockReceiver() {
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("logHello").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        assertNotNull(alarm)
        assertTrue(shadowOf(app).hasReceiverForIntent(Intent(Intent.ACTION_USER_PRESENT)))
        assertNotNull(LimitNativeModuleHelper.devicePolicyManagerUtils)
    }
}
