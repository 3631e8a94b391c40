package com.brivevia.limit.limitnative

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class LimitNativeModule : Module() {
  // Each module class must implement the definition function. The definition consists of components
  // that describes the module's functionality and behavior.
  override fun definition() = ModuleDefinition {
    // Sets the name of the module that JavaScript code will use to refer to the module. Takes a string as an argument.
    // Can be inferred from module's class name, but it's recommended to set it explicitly for clarity.
    // The module will be accessible from `requireNativeModule('LimitNative')` in JavaScript.
    Name("LimitNative")

    // Sets constant properties on the module. Can take a dictionary or a closure that returns a dictionary.
    Constants(
      "PI" to Math.PI
    )

    // Defines event names that the module can send to JavaScript.
    Events("onChange")

    // Defines a JavaScript synchronous function that runs the native code on the JavaScript thread.
    Function("hello") {
      "Sup"
    }

    // Runs synchronously on the JavaScript thread, like the other Function entries here.
    Function("isDeviceOwner") {
      isDeviceOwner()
    }

    // Takes no arguments from JavaScript, so the helper alone decides which packages are
    // suspended.
    Function("setPackagesSuspended") {
      LimitNativeModuleHelper.suspendPackages.suspendPackages()
    }

    Function("getInstalledPackages") {
      // A null package list reaches JavaScript as null, not as an empty array. Each entry is
      // flattened to a map, so its four keys become the JavaScript object's fields.
      LimitNativeModuleHelper.packages.getInstalledPackages()?.map { packageDetails ->
        mapOf(
          "packageName" to packageDetails.packageName,
          "appName" to packageDetails.appName,
          "firstInstallTime" to packageDetails.firstInstallTime,
          "isSystemApp" to packageDetails.isSystemApp,
        )
      }
    }

    Function("removeDeviceOwner") {
      LimitNativeModuleHelper.removeDeviceOwner.removeDeviceOwner()
    }

    // Key and value are both typed String. The same key is what getSecureKeyValue and
    // deleteSecureKeyValue expect.
    Function("setSecureKeyValue") { key: String, value: String ->
      LimitNativeModuleHelper.keyValueContentProviderClient.writeValue(key, value)
    }

    Function("getSecureKeyValue") { key: String ->
      LimitNativeModuleHelper.keyValueContentProviderClient.readValue(key)
    }

    Function("deleteSecureKeyValue") { key: String ->
      LimitNativeModuleHelper.keyValueContentProviderClient.deleteValue(key)
    }

    // Defines a JavaScript function that always returns a Promise and whose native code
    // is by default dispatched on the different thread than the JavaScript runtime runs on.
    AsyncFunction("setValueAsync") { value: String ->
      // Send an event to JavaScript.
      sendEvent("onChange", mapOf(
        "value" to value
      ))
    }
  }

  private fun isDeviceOwner(): Boolean {
    return LimitNativeModuleHelper.devicePolicyManagerUtils.isDeviceOwner()
  }
}
