/*
 * Checks a remote list of app versions against what is installed and installs newer APKs, but only
 * while this app is device owner. upgradeApps starts one coroutine on Dispatchers.IO in a new,
 * unowned scope and returns its Job, so callers may join it or let it run. Each listed entry is
 * compared with the installed version code, and a missing or older package is installed from the
 * entry's URL through RemoteApkInstaller. One specific package is uninstalled first when its
 * installed version code is below 7.
 */
package com.brivevia.limit

import android.content.Context
import android.util.Log

import com.brivevia.limit.limitnative.DevicePolicyManagerUtils
import com.brivevia.limit.limitnative.api.Api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ApkUpgrader(context: Context) {

    private val context: Context = context.applicationContext
    private val api = Api(context)
    private val remoteApkInstaller = RemoteApkInstaller(context)
    private val devicePolicyManagerUtils = DevicePolicyManagerUtils(context)

    fun upgradeApps(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            // Without device-owner status the coroutine ends before any network call.
            if (!devicePolicyManagerUtils.isDeviceOwner()) {
                return@launch
            }

            // Fetch app versions asynchronously by calling a suspend function
            val appVersionsResponse = api.getAppVersions()

            // Safely check if the response is not null
            val appVersions = appVersionsResponse?.appVersions ?: return@launch

            for (appVersion in appVersions) {
                // A null version code means the package isn't installed, so it is always
                // installed; for example, installed 5 and listed 6 upgrades, while listed 5 or
                // lower is skipped.
                val deviceAppVersionCode =
                    PackageInstallationUtils.getPackageVersionCode(context, appVersion.packageId)

                // Check if upgrade is needed
                if (deviceAppVersionCode == null || appVersion.versionCode > deviceAppVersionCode) {
                    // Uninstall old version if necessary (specific package ID and version condition)
                    if (appVersion.packageId == "org.mozilla.limit"
                        && deviceAppVersionCode != null
                        && deviceAppVersionCode < 7
                    ) {
                        // With installed code 6 the old package is removed before the install;
                        // with 7 or above it is kept.
                        PackageInstallationUtils.uninstallPackage(context, "org.mozilla.limit")
                    }

                    Log.d(
                        "ApkUpgrader",
                        "Upgrading app ${appVersion.packageId} from $deviceAppVersionCode to ${appVersion.versionCode}"
                    )

                    // Install new version from URL
                    remoteApkInstaller.installApkFromUrl(appVersion.url, appVersion.packageId)
                }
            }
        }
    }
}
