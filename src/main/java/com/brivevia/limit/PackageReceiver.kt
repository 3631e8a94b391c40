/*
 * Re-runs package suspension whenever a package-added broadcast arrives, so a newly installed app
 * is handled at once.
 */
package com.brivevia.limit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.brivevia.limit.limitnative.SuspendPackages

class PackageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("PackageReceiver", "Received")
        if (Intent.ACTION_PACKAGE_ADDED == intent.action) {
            // The data URI has the form package:<name>; the name is only logged.
            val packageName = intent.data?.encodedSchemeSpecificPart
            Log.d("PackageReceiver", "Package added: $packageName")

            SuspendPackages(context).suspendPackages()
        }
    }
}
