package com.brivevia.limit

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking

class LogWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        Log.i("LogWorker", "zzz LogWorker")
        // Waits for the upgrade, so that the work isn't counted done while an APK downloads.
        runBlocking { ApkUpgrader(applicationContext).upgradeApps().join() }

        return Result.success()
    }
}
