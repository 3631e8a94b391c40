package com.brivevia.limit.limitnative.reactnativecomms

import android.content.Context
import com.reactnativecommunity.asyncstorage.next.AsyncStorageAccess
import com.reactnativecommunity.asyncstorage.next.StorageModule
import com.squareup.moshi.JsonAdapter

/**
 * Reads AsyncStorage values using the next async storage API
 */
class AsyncStorage(context: Context) {
    /**
     * All reads go through this single storage instance obtained for the given context.
     */
    private var storage: AsyncStorageAccess = StorageModule.getStorageInstance(context)

    /**
     * Get a value from AsyncStorage, returning null if the value doesn't exist
     */
    suspend fun <T>getValue(key: String, adapter: JsonAdapter<T>): T? {
        // Only one key is requested, so at most the first entry matters.
        val data = storage.getValues(listOf(key))
        // An empty result means the key is absent.
        if (data.isEmpty()) {
            return null
        }

        // The stored value is raw JSON text, and the caller's adapter decides the result type.
        return adapter.fromJson(data[0].value)
    }

    companion object {
        const val BYPASS_DELAY_REQUESTS = "bypass"
        const val EXPO_ENV = "expo-env"
        const val APP_VERSIONS_ENV = "appVersionsEnv"
    }
}
