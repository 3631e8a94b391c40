/*
 * Holds one shared instance of each native helper for the whole process, all built from the
 * application context. initialize must run before any property is read, or Kotlin throws
 * UninitializedPropertyAccessException. Calling it again replaces every instance. The setters are
 * private, so only initialize assigns them.
 */
package com.brivevia.limit.limitnative

import android.content.Context
import com.brivevia.limit.limitnative.reactnativecomms.KeyValueContentProviderClient

object LimitNativeModuleHelper {
  private lateinit var context: Context
  lateinit var devicePolicyManagerUtils: DevicePolicyManagerUtils
    private set
  lateinit var packages: Packages
    private set
  lateinit var suspendPackages: SuspendPackages
    private set
  lateinit var removeDeviceOwner: RemoveDeviceOwner
    private set
  lateinit var keyValueContentProviderClient: KeyValueContentProviderClient
    private set

  fun initialize(context: Context) {
    this.context = context.applicationContext
    this.devicePolicyManagerUtils = DevicePolicyManagerUtils(context)
    this.packages = Packages(context)
    this.suspendPackages = SuspendPackages(context)
    this.removeDeviceOwner = RemoveDeviceOwner(context)
    this.keyValueContentProviderClient = KeyValueContentProviderClient(context)
  }
}
