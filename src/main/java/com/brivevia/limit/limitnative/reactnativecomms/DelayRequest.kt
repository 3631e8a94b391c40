package com.brivevia.limit.limitnative.reactnativecomms

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents a delay request task from the UI.
 */
@JsonClass(generateAdapter = true)
data class DelayRequest(
    @Json(name = "id") val packageName: String,
    @Json(name = "activatedEndTimeUtc") val activatedEndTimeUtc: Long?,
)
