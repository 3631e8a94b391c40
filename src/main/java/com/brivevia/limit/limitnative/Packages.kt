/*
 * Reads installed packages from the PackageManager of the application context and maps each one to
 * a PackageDetails. getInstalledPackagesNames reduces that list to package names.
 */
package com.brivevia.limit.limitnative

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

class Packages (context: Context) {

  private val context: Context

  init {
    this.context = context.applicationContext
  }

  /**
   * This returns null only when packageManager is null. appName is null when a package has no
   * applicationInfo.
   */
  fun getInstalledPackages(): List<PackageDetails>? {
      val packages = this.context.packageManager?.getInstalledPackages(PackageManager.GET_META_DATA)
      return packages?.map {
        PackageDetails(
          packageName = it.packageName,
          appName = it.applicationInfo?.let { info -> context.packageManager.getApplicationLabel(info).toString() },
          firstInstallTime = it.firstInstallTime,
          // A package without application info counts as a system app
          isSystemApp = it.applicationInfo?.let { info -> (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0 || (info.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 } != false,
        )
      }
    }

  fun getInstalledPackagesNames(): List<String>? {
    return getInstalledPackages()?.map { it.packageName }
  }
}
