/*
 * Starts this app's background work and sets up the React Native host. onCreate launches an
 * unawaited app upgrade, initialises SoLoader, Schedule and the native helper, and dispatches the
 * Expo lifecycle. It then enqueues LogWorker every 15 minutes, schedules an alarm one minute ahead
 * and registers an unlock receiver. Schedule.initialize has to come before Schedule.schedule,
 * because schedule reads the context that initialize sets.
 */
package com.brivevia.limit

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.util.Log

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.brivevia.limit.limitnative.LimitNativeModuleHelper

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper

import java.util.concurrent.TimeUnit

class MainApplication : Application(), ReactApplication {
    override val reactNativeHost : ReactNativeHost = ReactNativeHostWrapper(
        this,
        object : DefaultReactNativeHost(this) {
            override fun getPackages(): List<ReactPackage> {
                return PackageList(this).packages
            }
            override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

            override fun getUseDeveloperSupport(): Boolean = false

            override val isNewArchEnabled: Boolean = false
            override val isHermesEnabled: Boolean = true
        })

    /**
     * The getter has no backing field, so createReactHost is called each time reactHost is read.
     */
    override val reactHost: ReactHost
        get() = ReactNativeHostWrapper.createReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()

        // The returned Job is not kept, so the upgrade runs alongside the rest of onCreate and
        // nothing waits for it.
        ApkUpgrader(applicationContext).upgradeApps()

        // Initialize "SoLoader"
        SoLoader.init(this, OpenSourceMergedSoMapping)

        // Initialize Limit
        Schedule.initialize(this)
        LimitNativeModuleHelper.initialize(this)

        // Initialize the ApplicationLifecycleDispatcher
        ApplicationLifecycleDispatcher.onApplicationCreate(this)

        // Schedule the worker
        val logWorkRequest =
            PeriodicWorkRequestBuilder<LogWorker>(15, TimeUnit.MINUTES).build()

        // REPLACE cancels and re-enqueues the unique "logHello" work on every process start, so
        // its 15-minute period restarts from each launch.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "logHello",
            ExistingPeriodicWorkPolicy.REPLACE,
            logWorkRequest
        )

        // 1-minute later from now
        Schedule.schedule(1, System.currentTimeMillis() + 60 * 1000)

        val unlockReceiver = UnlockReceiver()
        val filter = IntentFilter(Intent.ACTION_USER_PRESENT)
        // The receiver is never unregistered, so it receives ACTION_USER_PRESENT for as long as
        // the process lives.
        registerReceiver(unlockReceiver, filter)

        Log.d("Application.oncreate", "zzz suspend packages")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
    }
}
