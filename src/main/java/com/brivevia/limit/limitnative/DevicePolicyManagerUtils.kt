/*
 * Applies and clears device-owner restrictions and settings through DevicePolicyManager, all under
 * one admin component built in init. Every lock or set method first checks isDeviceOwner and
 * returns silently when the app is not device owner. lockDownDevice chains several of those steps,
 * and unlockDevice clears the matching restrictions. The DevicePolicyManager is fetched again from
 * the application context on each call rather than kept.
 */
package com.brivevia.limit.limitnative

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.UserManager

class DevicePolicyManagerUtils(context: Context) {
  private val context: Context
  private val componentName: ComponentName


  init {
    // Takes only the package name from context, so this names this app's own
    // com.brivevia.limit.DeviceOwnerReceiver class.
    this.componentName = ComponentName(context, "com.brivevia.limit.DeviceOwnerReceiver")
    // Keeping the application context, not the caller's, means a long-lived instance does not hold
    // an Activity alive.
    this.context = context.applicationContext
  }

  /**
   * This is a fresh system-service lookup on every call; callers in this file invoke it once per
   * policy call.
   */
  fun devicePolicyManager(): DevicePolicyManager {
    return this.context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
  }

  /**
   * This is true only when this app's own package is the device owner; profile owners or other
   * admins get false, so every guarded method is skipped for them.
   */
  fun isDeviceOwner(): Boolean {
    return devicePolicyManager().isDeviceOwnerApp(this.context.packageName)
  }

  fun lockTime() {
    if (!isDeviceOwner()) return
    // The auto time, auto time zone and location setters exist only from API 30 (R), so older
    // devices skip them. The two restrictions below are still added.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      devicePolicyManager().setAutoTimeEnabled(componentName, true)
      devicePolicyManager().setAutoTimeZoneEnabled(componentName, true)
      devicePolicyManager().setLocationEnabled(componentName, true)
    }
    // Once added, these restrictions stop the user from changing date, time or location settings
    // until unlockTime clears them.
    devicePolicyManager().addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_DATE_TIME)
    devicePolicyManager().addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_LOCATION)
  }

  /**
   * This clears only the two restrictions. The auto time, time zone and location settings that
   * lockTime turned on stay as they are.
   */
  fun unlockTime() {
    devicePolicyManager().clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_DATE_TIME)
    devicePolicyManager().clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_LOCATION)
  }

  fun lockDebugging() {
    if (!isDeviceOwner()) return
    devicePolicyManager().addUserRestriction(componentName, UserManager.DISALLOW_DEBUGGING_FEATURES)
  }

  fun unlockDebugging() {
    devicePolicyManager().clearUserRestriction(componentName, UserManager.DISALLOW_DEBUGGING_FEATURES)
  }

  fun lockFactoryReset() {
    if (!isDeviceOwner()) return

    devicePolicyManager().addUserRestriction(componentName, UserManager.DISALLOW_FACTORY_RESET)
  }

  fun unlockFactoryReset() {
    devicePolicyManager().clearUserRestriction(componentName, UserManager.DISALLOW_FACTORY_RESET)
  }

  fun lockUserSwitch() {
    if (!isDeviceOwner()) return

    devicePolicyManager().addUserRestriction(componentName, UserManager.DISALLOW_USER_SWITCH)
  }

  fun unlockUserSwitch() {
    devicePolicyManager().clearUserRestriction(componentName, UserManager.DISALLOW_USER_SWITCH)
  }

  fun lockSafeBoot() {
    if (!isDeviceOwner()) return

    devicePolicyManager().addUserRestriction(componentName, UserManager.DISALLOW_SAFE_BOOT)
  }

  fun unlockSafeBoot() {
    devicePolicyManager().clearUserRestriction(componentName, UserManager.DISALLOW_SAFE_BOOT)
  }

  fun setSupportMessages() {
    if (!isDeviceOwner()) return

    devicePolicyManager().setShortSupportMessage(componentName, "Blocked by Limit Phone")
    devicePolicyManager().setLongSupportMessage(componentName, "Blocked by Limit Phone")
    devicePolicyManager().setOrganizationName(componentName, "Limit")
  }

  fun setAllowBackups() {
    if (!isDeviceOwner()) return

    // setBackupServiceEnabled was added in API 26 (O), so on earlier versions this method does
    // nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      devicePolicyManager().setBackupServiceEnabled(componentName, true)
    }
  }

  /**
   * Each step rechecks device ownership itself, so the outer check only avoids repeating that
   * lookup.
   */
  fun lockDownDevice() {
    if (!isDeviceOwner()) return

    lockTime()
    lockDebugging()
    lockUserSwitch()
    lockSafeBoot()
    setSupportMessages()
    setAllowBackups()
  }

  fun unlockDevice() {
    unlockTime()
    unlockDebugging()
    unlockUserSwitch()
    unlockSafeBoot()
    setAllowBackups()

  }

}
