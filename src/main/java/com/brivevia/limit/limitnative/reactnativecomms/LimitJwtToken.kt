/*
 * Fetches the token string stored under one fixed key through the key-value content-provider
 * client.
 */
package com.brivevia.limit.limitnative.reactnativecomms

import android.content.Context

class LimitJwtToken(private val context: Context) {
    val keyValueContentProviderClient = KeyValueContentProviderClient(context);
    private val limitAuthTokenKey = "limit-auth-token"

    fun getToken(): String? {

        // Null when the provider returns no cursor or no row.
        return keyValueContentProviderClient.readValue(limitAuthTokenKey)
    }
}
