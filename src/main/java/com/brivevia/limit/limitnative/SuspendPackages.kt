/*
 * Keeps app suspension in step with a blocked list fetched from Api, while leaving unsuspended any
 * package whose bypass from DelayRequests is still running. The no-argument suspendPackages does
 * this work on an IO coroutine and hands the filtered names to suspendPackages(list). That
 * overload suspends the listed installed packages and unsuspends every other installed package.
 * Suspension changes are made only when the app is device owner.
 */
package com.brivevia.limit.limitnative

import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.brivevia.limit.limitnative.api.Api
import com.brivevia.limit.limitnative.reactnativecomms.DelayRequests
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SuspendPackages(context: Context) {
  private val context: Context
  private val devicePolicyManagerUtils: DevicePolicyManagerUtils
  private val packagesHelper: Packages
  private val api: Api
  private val delayRequests: DelayRequests


  init {
    this.context = context.applicationContext
    this.devicePolicyManagerUtils = DevicePolicyManagerUtils(context)
    this.packagesHelper = Packages(context)
    this.api = Api(context)
    this.delayRequests = DelayRequests(context)
  }

  /**
   * This returns at once because the work runs on a new IO-dispatcher scope created per call. Any
   * exception, including one from the network call, is logged and swallowed.
   */
  fun suspendPackages() {
    Log.d("suspend packages", "starting suspendPackages")
    val coroutineScope = CoroutineScope(Dispatchers.IO)
    coroutineScope.launch {
      try {
        val response = api.getBlockedApps()
        // If the response or its blockedApps is null, suspendPackages(list) is never called, so
        // current suspensions stay as they are.
        val evaluatedPackages = response?.blockedApps

        // Packages with a bypass still running stay unsuspended
        val activeBypassDelayRequests = delayRequests.getBypassDelayRequests()
          .filter { it.activatedEndTimeUtc != null && it.activatedEndTimeUtc > System.currentTimeMillis() }
          .map { it.packageName }

        Log.d("suspend packages", "Evaluated packages: $evaluatedPackages, activeBypasses: $activeBypassDelayRequests")

        if (evaluatedPackages != null) {
          // For example, with blocked [a, b] and an active bypass for b, filtered is [a]. Then a
          // is suspended, and b along with every other installed package is unsuspended.
          val filtered = evaluatedPackages.map { it.packageName }
            .filterNot { activeBypassDelayRequests.contains(it) }

          suspendPackages(filtered)
        }
      } catch (e: Exception) {
        Log.e("suspend packages", "Failed to suspend packages: ${e.localizedMessage}", e)
      }
    }
  }

  /**
   * The list is treated as the complete set to block. Any installed package not named in it is
   * unsuspended.
   */
  fun suspendPackages(packages: List<String>) {
    val devicePolicyManager = this.devicePolicyManagerUtils.devicePolicyManager()
    if (!devicePolicyManagerUtils.isDeviceOwner()) return

    var installedPackages = packagesHelper.getInstalledPackagesNames()
    if (installedPackages == null) return

    Log.d("Packages", "$installedPackages")
    // Names in packages that are not installed are dropped here, so they are never passed to
    // setPackagesSuspended.
    val suspendList = installedPackages.filter { packages.contains(it) }
    val unsuspendList = installedPackages.filterNot { packages.contains(it) }

    // Resolves to the same receiver as DevicePolicyManagerUtils while the app package is
    // com.brivevia.limit.
    devicePolicyManager.setPackagesSuspended(ComponentName.createRelative("com.brivevia.limit", ".DeviceOwnerReceiver"), suspendList.toTypedArray(), true)
    devicePolicyManager.setPackagesSuspended(ComponentName.createRelative("com.brivevia.limit", ".DeviceOwnerReceiver"), unsuspendList.toTypedArray(), false)
  }

  /**
   * This lifts suspension from every installed package, whatever the blocked list says.
   */
  fun unsuspendAllPackages() {
    val devicePolicyManager = this.devicePolicyManagerUtils.devicePolicyManager()
    if (!devicePolicyManagerUtils.isDeviceOwner()) return

    var installedPackages = packagesHelper.getInstalledPackages()
    if (installedPackages == null) return

    val packages = installedPackages.map{it.packageName}

    devicePolicyManager.setPackagesSuspended(ComponentName.createRelative("com.brivevia.limit", ".DeviceOwnerReceiver"), packages.toTypedArray(), false)
  }
}
