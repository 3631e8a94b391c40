/*
 * Downloads an APK over HTTP into the app's cache folder and installs it with a PackageInstaller
 * session. installApkFromUrl writes the response body to a file named after the package, then
 * install streams that file into one session and commits it. The outcome goes to
 * PackageInstallationUtils.statusReceiver, and nothing waits for it. The cached file is deleted in
 * every case.
 */
package com.brivevia.limit

import android.content.Context
import android.content.pm.PackageInstaller
import android.util.Log

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.File
import java.io.IOException

/**
 * Downloads an APK and installs it through a PackageInstaller session, silently while the app is
 * device owner.
 */
class RemoteApkInstaller(context: Context) {
    private val context: Context = context.applicationContext
    private val client = OkHttpClient()

    fun installApkFromUrl(url: String, packageId: String) {
        val apk = File(context.cacheDir, "$packageId.apk")
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.e("RemoteApkInstaller", "Download of $url failed: ${response.code}")
                    // Because use is inline, this returns from installApkFromUrl itself: no
                    // install is tried, and the finally block still deletes any file already
                    // created.
                    return
                }
                apk.outputStream().use { response.body!!.byteStream().copyTo(it) }
            }
            // Runs only after the download stream and file are closed, so the whole APK is on
            // disk.
            install(apk, packageId)
        } catch (e: IOException) {
            Log.e("RemoteApkInstaller", "Install of $packageId from $url failed", e)
        } finally {
            apk.delete()
        }
    }

    private fun install(apk: File, packageId: String) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(packageId)
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            session.openWrite(packageId, 0, apk.length()).use { out ->
                apk.inputStream().use { it.copyTo(out) }
                session.fsync(out)
            }
            // The session id also serves as the PendingIntent request code, so each session gets
            // its own status intent.
            session.commit(PackageInstallationUtils.statusReceiver(context, sessionId))
        }
    }
}
