/*
 * Checks two rules. Schedule.schedule refuses a time in the past, and it refuses when exact alarms
 * are not allowed. An appVersionsEnv other than beta or alpha adds no env query.
 */
package com.brivevia.limit

import com.brivevia.limit.limitnative.api.Api
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlarmManager

class RulesTest : AppTest() {
    @Test
    fun scheduleRefusesPastTimesAndMissingExactAlarmPermission() {
        assertFalse(Schedule.schedule(3, System.currentTimeMillis() - 1000))
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        assertFalse(Schedule.schedule(3, System.currentTimeMillis() + 60000))
    }

    @Test
    fun onlyBetaOrAlphaSelectAnotherVersionList() {
        store("appVersionsEnv", "\"gamma\"")
        runBlocking { Api(app).getAppVersions() }
        val paths = List(server.requestCount) { server.takeRequest().path!! }
        // "gamma" is ignored, so the plain /appVersions path is requested.
        assertTrue(paths.contains("/appVersions") && paths.none { it.contains("env=") })
    }
}
