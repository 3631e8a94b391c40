/*
 * Holds two required strings decoded by a Moshi-generated adapter; a missing or null JSON key
 * fails decoding.
 */
package com.brivevia.limit.limitnative.reactnativecomms

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EnvVars(
    @Json(name = "EXPO_PUBLIC_CLERK_PUBLISHABLE_KEY")
    val EXPO_PUBLIC_CLERK_PUBLISHABLE_KEY: String,
    @Json(name = "EXPO_PUBLIC_API_URL")
    val EXPO_PUBLIC_API_URL: String
)
