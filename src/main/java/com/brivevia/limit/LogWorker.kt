package com.brivevia.limit

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

class LogWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        Log.i("LogWorker", "zzz LogWorker")
        ApkUpgrader(applicationContext).upgradeApps()

        return Result.success()
    }
}
