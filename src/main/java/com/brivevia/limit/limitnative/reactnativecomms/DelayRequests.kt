package com.brivevia.limit.limitnative.reactnativecomms

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType

/**
 * Retrieves bypass delay requests from AsyncStorage.
 * */
class DelayRequests(context: Context) {
    private val asyncStorage = AsyncStorage(context)
    /**
     * The reflective Kotlin factory lets Moshi read DelayRequest and its nullable end time.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val listType: ParameterizedType = Types.newParameterizedType(List::class.java, DelayRequest::class.java)
    /**
     * A parameterized List type keeps the DelayRequest element type that List::class.java alone
     * would lose.
     */
    private val adapter: JsonAdapter<List<DelayRequest>> = moshi.adapter<List<DelayRequest>>(listType)


    suspend fun getBypassDelayRequests(): List<DelayRequest> {
        // This should resolve to a _new_ bypass delay request list every time it's called.
        val requests = asyncStorage.getValue(
            AsyncStorage.BYPASS_DELAY_REQUESTS,
            adapter
        )
        // A missing key gives an empty list, so callers never need a null check.
        return requests ?: listOf()
    }
}
