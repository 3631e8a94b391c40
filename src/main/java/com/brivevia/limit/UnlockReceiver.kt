package com.brivevia.limit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.brivevia.limit.limitnative.SuspendPackages

/**
 * Registered by MainApplication for ACTION_USER_PRESENT: each unlock re-evaluates which apps are
 * blocked.
 */
class UnlockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_USER_PRESENT == intent.action) {
            Log.d("UnlockReceiver", "Device unlocked")
            SuspendPackages(context).suspendPackages()
        }
    }
}
