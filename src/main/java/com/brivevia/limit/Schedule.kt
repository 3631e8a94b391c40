/*
 * Sets exact alarm-clock alarms that broadcast to AlarmReceiver. The object holds the application
 * context in a lateinit field, so initialize must run before schedule. schedule returns false for
 * a trigger time in the past, or on Android 12 and later when exact alarms are not allowed;
 * otherwise it sets the alarm and returns true.
 */
package com.brivevia.limit

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

object Schedule {
    private lateinit var context: Context

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    // Schedule the alarm at the given trigger time in milliseconds
    fun schedule(
        requestCode: Int,
        triggerTimeInMillis: Long
    ): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
            || triggerTimeInMillis < System.currentTimeMillis()
        ) {
            Log.i("AlarmScheduler", "zzz Abort")
            return false
        }


        // The same request code gives the same PendingIntent, so scheduling code 1 again replaces
        // the earlier alarm instead of adding a second.
        val pendingIntent = getPendingIntent(requestCode)

        // One PendingIntent serves both as the alarm clock's show intent and as the operation
        // fired at the trigger time.
        alarmManager.setAlarmClock(
            AlarmManager.AlarmClockInfo(
                triggerTimeInMillis,
                pendingIntent
            ), pendingIntent
        )

        Log.i("AlarmScheduler", "zzz Alarm Scheduled")

        return true
    }


    // Create the PendingIntent for the alarm
    private fun getPendingIntent(requestCode: Int): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            getIntent(),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }


    private fun getIntent(): Intent {
        return Intent(context, AlarmReceiver::class.java)
    }

}
