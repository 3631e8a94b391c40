package com.brivevia.limit.limitnative

import android.content.Context

/**
 * Gives up device ownership. Every step before the last needs the app to still be device owner.
 */
class RemoveDeviceOwner(context: Context) {
  private val context: Context = context.applicationContext
  private val devicePolicyManagerUtils = DevicePolicyManagerUtils(context)
  private val suspendPackages = SuspendPackages(context)

  fun removeDeviceOwner() {
    suspendPackages.unsuspendAllPackages()
    devicePolicyManagerUtils.unlockDevice()
    devicePolicyManagerUtils.unlockFactoryReset()
    devicePolicyManagerUtils.devicePolicyManager().clearDeviceOwnerApp(context.packageName)
  }
}
