package com.brivevia.limit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.brivevia.limit.limitnative.SuspendPackages

/**
 * The target of the alarms that Schedule sets: each one re-evaluates which apps are blocked.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("AlarmReceiver", "Alarm fired")
        SuspendPackages(context).suspendPackages()
    }
}
