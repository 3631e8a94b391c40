/*
 * Fetches two lists from the app's backend over HTTP: the blocked apps that match the packages
 * installed on the device, and the app versions. Each request URL is the base API URL from the
 * environment with a path appended. getBlockedApps POSTs the installed package names as JSON with
 * a bearer token, and can save the raw reply under "blockedApps" before parsing it. getAppVersions
 * sends a plain GET, adding an env query only for beta or alpha. Both return null on a non-success
 * status, and an IOException from the network propagates to the caller.
 */
package com.brivevia.limit.limitnative.api

import android.content.Context
import android.util.Log
import com.brivevia.limit.limitnative.Packages
import com.brivevia.limit.limitnative.api.models.AppVersionResponse
import com.brivevia.limit.limitnative.api.models.BlockedAppsBody
import com.brivevia.limit.limitnative.api.models.BlockedAppsResponse
import com.brivevia.limit.limitnative.reactnativecomms.AsyncStorage
import com.brivevia.limit.limitnative.reactnativecomms.Env
import com.brivevia.limit.limitnative.reactnativecomms.LimitJwtToken
import com.reactnativecommunity.asyncstorage.next.AsyncStorageAccess
import com.reactnativecommunity.asyncstorage.next.Entry
import com.reactnativecommunity.asyncstorage.next.StorageModule
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class Api(context: Context) {
    private val client = OkHttpClient()
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    /**
     * This adapter is built once and shared by calls to getBlockedApps, while the other adapters
     * are created on each call.
     */
    private val adapter: JsonAdapter<BlockedAppsResponse> = moshi.adapter(BlockedAppsResponse::class.java)
    private val storage: AsyncStorageAccess = StorageModule.getStorageInstance(context)

    private val env = Env(context)
    private val limitJwtToken = LimitJwtToken(context)
    private val asyncStorage = AsyncStorage(context)
    private val packages = Packages(context)

    @Throws(IOException::class)
    suspend fun getApiUrl(path: String): String {
        // Joins the base URL and the path as strings, with no slash added, so each path passed in
        // must start with one.
        return env.getEnv().EXPO_PUBLIC_API_URL + path
    }

    @Throws(IOException::class)
    suspend fun getBlockedApps(storeResponse: Boolean = true): BlockedAppsResponse? {
        val bodyAdapter = moshi.adapter(BlockedAppsBody::class.java)

        val installedPackagesNames = packages.getInstalledPackagesNames()
        // With no package names there is nothing to match, so no request is sent.
        if (installedPackagesNames == null || installedPackagesNames.isEmpty()) {
            Log.d("Api", "No installed packages found, returning null")
            return null
        }

        val json = bodyAdapter.toJson(
            BlockedAppsBody(
                installedPackagesNames
            )
        );
        val requestBody = json.toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(getApiUrl("/blockedAppsV3"))
            .addHeader("Authorization", "Bearer ${limitJwtToken.getToken()}")
            .post(requestBody)
            .build()

        // execute() runs the call on the calling thread, and use closes the response on every
        // exit, including the early returns.
        client.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                val json = response.body!!.string()
                Log.d("Api", "loaded POST /blockedAppsV3 $json")
                if (storeResponse) {
                    // The raw JSON string is stored before parsing, so it is saved even if the
                    // parse yields null.
                    storage.setValues(listOf(Entry("blockedApps", json)))
                }

                return adapter.fromJson(json)
            } else {
                Log.d("Api", "error loading POST /blockedAppsV3 ${response.code}")
            }
        }

        // Reached only when the status was not a success.
        return null
    }

    suspend fun getAppVersions(): AppVersionResponse? {
        val stringAdapter = moshi.adapter(String::class.java)
        val appVersionEnv = asyncStorage.getValue(AsyncStorage.APP_VERSIONS_ENV, stringAdapter);
        var versionEnvString = "";
        // For example, "beta" gives "/appVersions?env=beta", while null or any other value gives
        // just "/appVersions".
        if (listOf("beta", "alpha").contains(appVersionEnv)) {
            versionEnvString = "?env=$appVersionEnv"
        }
        // With no body set, the request builder sends a GET.
        val request = Request.Builder().url(getApiUrl("/appVersions${versionEnvString}")).build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.d("Api", "error loading appVersions.json ${response.code}")
                return null;
            }

            val json = response.body!!.string()
            Log.d("Api", "loaded appVersions.json $json")
            val adapter = moshi.adapter(AppVersionResponse::class.java)

            return adapter.fromJson(json)
        }
    }
}
