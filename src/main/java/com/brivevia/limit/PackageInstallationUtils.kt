package com.brivevia.limit

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager

import androidx.core.content.pm.PackageInfoCompat

object PackageInstallationUtils {
    private const val ACTION_INSTALLER_STATUS = "com.brivevia.limit.INSTALLER_STATUS"

    /**
     * The installed version code of the package, or null when it is not installed.
     */
    fun getPackageVersionCode(context: Context, packageId: String): Long? {
        return try {
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(packageId, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Uninstalls through the system's PackageInstaller, silently while the app is device owner.
     */
    fun uninstallPackage(context: Context, packageName: String) {
        context.packageManager.packageInstaller.uninstall(packageName, statusReceiver(context, 0))
    }

    /**
     * Where the system reports the outcome of an install or uninstall; nothing waits for it.
     */
    fun statusReceiver(context: Context, requestCode: Int): IntentSender {
        val intent = Intent(ACTION_INSTALLER_STATUS).setPackage(context.packageName)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_MUTABLE).intentSender
    }
}
