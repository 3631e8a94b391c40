/*
 * Loads the expo-env entry from AsyncStorage as EnvVars and waits until that entry can be read.
 */
package com.brivevia.limit.limitnative.reactnativecomms

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.delay

/**
 * Retrieves environment variables from AsyncStorage.
 * */
class Env(context: Context) {
    private val asyncStorage = AsyncStorage(context)
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val adapter = moshi.adapter(EnvVars::class.java)


    suspend fun getEnv(): EnvVars {
        // Retries every 200ms until the expo-env item exists.
        return asyncStorage.getValue<EnvVars>(
            AsyncStorage.EXPO_ENV,
            adapter
        ) ?: run {
            // Any null result from getValue leads to this wait and a recursive retry, so getEnv
            // only returns actual EnvVars and suspends until the entry appears.
            delay(200)
            getEnv()
        }
    }
}
